package com.calmefen.api.network.apn;

import com.calmefen.api.utils.SingletonUtil;

/**
 * APN manager, reached through CalmeFenDevicesManager.getApnManager(). Same singleton pattern as
 * the other managers: built once at class load, further construction throws.
 */
public class ApnManager {

    private static volatile ApnManager instance = SingletonUtil.getInstance(ApnManager.class, ApnManager::new);

    private ApnManager() {
        if (instance != null) {
            throw new RuntimeException("Please use getInstance() method to get the single instance.");
        }
    }

    public static ApnManager getInstance() {
        return instance;
    }
}
