/*
 * Reports device memory two ways. getmem_UNUSED asks ActivityManager for available memory and
 * converts it to megabytes. getmem_TOLAL parses /proc/meminfo and returns the number in that
 * file's own unit, kB.
 */
package com.example.usuario.pruebanaranjito3;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class MemInfo {


    /**
     * Integer division truncates, so 1,600,000,000 bytes gives 1525 MB rather than 1525.88.
     */
    public static long getmem_UNUSED(Context mContext) {

        long MEM_UNUSED;
        // 得到ActivityManager
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // 创建ActivityManager.MemoryInfo对象
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        // 剩余的内存(MB)
        MEM_UNUSED = mi.availMem / (1024*1024);

        return MEM_UNUSED;
    }

    public static long getmem_TOLAL() {
        long mTotal;
        // /proc/meminfo读出的内核信息进行解释
        String path = "/proc/meminfo";
        String content = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(path), 8);
            String line;
            // Only the first line is kept, which in /proc/meminfo is the MemTotal line.
            if ((line = br.readLine()) != null) {
                content = line;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // beginIndex
        int begin = content.indexOf(':');
        // endIndex
        int end = content.indexOf('k');
        content = content.substring(begin + 1, end).trim();
        mTotal = Integer.parseInt(content);
        return mTotal;
    }
}
