/*
 * Installs an APK on a background task and reads the firmware version synchronously. updateApp
 * uses supplyAsync with no executor, so the work runs on ForkJoinPool.commonPool(). Every check
 * happens inside that task. Errors reach the caller through the returned future as a
 * CompletionException wrapping CalmeFenException, not from updateApp itself.
 */
package com.calmefen.api.system.update;

import com.calmefen.api.common.CalmeFenManagerApi;
import com.calmefen.api.exception.ErrorCode;
import com.calmefen.api.exception.CalmeFenException;
import com.calmefen.api.utils.MobiLog;
import com.calmefen.api.utils.SingletonUtil;
import com.calmefen.api.utils.ValidationUtils;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

public class UpdateManager {
    private static final String TAG = "UpdateManager";

    private static volatile UpdateManager instance = SingletonUtil.getInstance(UpdateManager.class, UpdateManager::new);

    private UpdateManager() {
        if (instance != null) {
            throw new RuntimeException("Please use getInstance() method to get the single instance.");
        }
    }

    public static UpdateManager getInstance() {
        return instance;
    }

    /**
     * Install or update an app from an APK file.
     *
     * @param apkPath The APK file path
     * @param pkName  The APP package name
     * @return CompletableFuture<Boolean> The result reported by the service
     */
    public CompletableFuture<Boolean> updateApp(final String apkPath, final String pkName) throws CalmeFenException {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // The extension match is case-sensitive, so "app.APK" is rejected with
                // INVALID_APK_FILE_TYPE.
                if (!apkPath.endsWith(".apk")) {
                    throw new CalmeFenException(ErrorCode.INVALID_APK_FILE_TYPE);
                }

                String validatedPath = ValidationUtils.validateAndConvertPath(apkPath);
                // An empty result from validateAndConvertPath is treated as a rejected path.
                if ("".equals(validatedPath)) {
                    throw new CalmeFenException(ErrorCode.APP_PATH_INVALID);
                }

                try {
                    return CalmeFenManagerApi.getService().updateApp(validatedPath, pkName);
                } catch (Exception e) {
                    MobiLog.e(TAG, "Failed to update app: " + pkName, e);
                    throw new CalmeFenException(ErrorCode.APP_UPDATE_FAILED);
                }
            } catch (CalmeFenException e) {
                // The wrap is needed because a Supplier cannot throw checked exceptions; join()
                // then raises CompletionException with this cause.
                throw new CompletionException(e);
            }
        });
    }

    /**
     * Get CALMEFEN Printer Firmware Version
     *
     * @return The firmware version string
     */
    public String getFirmwareVersion() throws CalmeFenException {
        // Only CalmeFenException is remapped to FIRMWARE_VERSION_GET_ERROR; other exceptions
        // propagate unchanged.
        try {
            return CalmeFenManagerApi.getService().getFirmwareVersion();
        } catch (CalmeFenException e) {
            MobiLog.e(TAG, "Exception! Failed to get printer firmware version.");
            throw new CalmeFenException(ErrorCode.FIRMWARE_VERSION_GET_ERROR);
        }
    }
}
