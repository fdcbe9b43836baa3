package com.calmefen.api.network.data;

import com.calmefen.api.utils.SingletonUtil;

/**
 * Mobile data network manager, reached through CalmeFenDevicesManager.getNetworkManager(). Same
 * singleton pattern as the other managers: built once at class load, further construction throws.
 */
public class NetworkManager {

    private static volatile NetworkManager instance = SingletonUtil.getInstance(NetworkManager.class, NetworkManager::new);

    private NetworkManager() {
        if (instance != null) {
            throw new RuntimeException("Please use getInstance() method to get the single instance.");
        }
    }

    public static NetworkManager getInstance() {
        return instance;
    }
}
