/*
 * Eagerly created singleton owning one fixed thread pool of twenty threads per available
 * processor; callers fetch the instance and hand it Runnables.
 */
package com.example.usuario.pruebanaranjito3;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {

    private static final ThreadPoolManager manager = new ThreadPoolManager();
    private ExecutorService service;

    private ThreadPoolManager() {
        // 获取CPU线程数量
        int count = Runtime.getRuntime().availableProcessors();
        // 执行线程数量 = CPU数量 * 20
        service = Executors.newFixedThreadPool(count * 20);
    }

    /**
     * 获取唯一实例给外部使用
     */
    public static ThreadPoolManager getInstance() {
        return manager;
    }

    /**
     * 执行runnable
     * @param runnable
     */
    public void executeTask(Runnable runnable) {
        // With 4 processors the pool has 80 threads, and extra tasks wait in the executor's queue.
        service.execute(runnable);
    }

}
