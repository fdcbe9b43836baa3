/*
 * Manages a service-held keystore list. Adding an entry and checking membership run
 * asynchronously, while resetting the list blocks the caller. Each method forwards to
 * CalmeFenManagerApi's service and maps failures to keystore error codes.
 */
package com.calmefen.api.security.keystore;

import com.calmefen.api.common.CalmeFenManagerApi;
import com.calmefen.api.exception.ErrorCode;
import com.calmefen.api.exception.CalmeFenException;
import com.calmefen.api.utils.SingletonUtil;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

public class KeystoreManager {

    private static final String TAG = "KeystoreManager";

    private static volatile KeystoreManager instance =
            SingletonUtil.getInstance(KeystoreManager.class, KeystoreManager::new);

    private KeystoreManager() {
        if (instance != null) {
            throw new RuntimeException("Please use getInstance() method to get the single instance.");
        }
    }

    public static KeystoreManager getInstance() {
        return instance;
    }

    /**
     * A false answer from the service fails the future with KEYSTORE_ADD_FAILED. That
     * CompletionException passes the CalmeFenException catch, so a completed future always holds
     * true. Service errors become KEYSTORE_OPERATION_FAILED.
     */
    public CompletableFuture<Boolean> addKeystoreToList(byte[] keystore) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                boolean result = CalmeFenManagerApi.getService().addKeystoreToList(keystore);
                if (!result)
                    throw new CompletionException(new CalmeFenException(ErrorCode.KEYSTORE_ADD_FAILED));

                return result;
            } catch (CalmeFenException e) {
                throw new CompletionException(new CalmeFenException(ErrorCode.KEYSTORE_OPERATION_FAILED));
            }
        });
    }

    /**
     * Catches every Exception, so any failure, unchecked ones included, reaches the caller as
     * KEYSTORE_RESET_FAILED.
     */
    public void resetListKey() throws CalmeFenException {
        try {
            CalmeFenManagerApi.getService().resetListKey();
        } catch (Exception e) {
            throw new CalmeFenException(ErrorCode.KEYSTORE_RESET_FAILED);
        }
    }

    /**
     * False is a normal result meaning the key is absent. Only a service CalmeFenException fails
     * the future, as KEYSTORE_VERIFICATION_FAILED.
     */
    public CompletableFuture<Boolean> doesKeyExist(byte[] keystore) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                return CalmeFenManagerApi.getService().doesKeyExist(keystore);
            } catch (CalmeFenException e) {
                throw new CompletionException(new CalmeFenException(ErrorCode.KEYSTORE_VERIFICATION_FAILED));
            }
        });
    }
}
