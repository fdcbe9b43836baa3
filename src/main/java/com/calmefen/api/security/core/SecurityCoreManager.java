/*
 * Exposes device security toggles and app management as one shared instance that forwards each
 * request to the service from CalmeFenManagerApi.getService(). The toggles and removeApp run on
 * the caller's thread. getPackageList and installApp run on a background pool and report outcomes
 * only through their futures. Package-list Bundles from the service become AppInfo objects through
 * convertToAppInfoList.
 */
package com.calmefen.api.security.core;

import android.os.Bundle;

import com.calmefen.api.common.CalmeFenManagerApi;
import com.calmefen.api.exception.ErrorCode;
import com.calmefen.api.exception.CalmeFenException;
import com.calmefen.api.utils.MobiLog;
import com.calmefen.api.utils.SingletonUtil;
import com.calmefen.api.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

public class SecurityCoreManager {

    private static final String TAG = "SecurityCoreManager";

    private static volatile SecurityCoreManager instance =
            SingletonUtil.getInstance(SecurityCoreManager.class, SecurityCoreManager::new);

    /**
     * The field is still null while the class is being initialised, so the first construction
     * passes; once it is set, any further call, for example by reflection, throws.
     */
    private SecurityCoreManager() {
        if (instance != null) {
            throw new RuntimeException("Please use getInstance() method to get the single instance.");
        }
    }

    public static SecurityCoreManager getInstance() {
        return instance;
    }

    /**
     * Each toggle forwards to the service with no checks of its own, so a CalmeFenException from
     * the service reaches the caller unchanged.
     */
    public void enableUnknownSource() throws CalmeFenException {
        CalmeFenManagerApi.getService().enableUnknownSource();
    }

    public void disableUnknownSource() throws CalmeFenException {
        CalmeFenManagerApi.getService().disableUnknownSource();
    }

    public void enableAdb() throws CalmeFenException {
        CalmeFenManagerApi.getService().enableAdb();
    }

    public void disableAdb() throws CalmeFenException {
        CalmeFenManagerApi.getService().disableAdb();
    }

    public void enableMtp() throws CalmeFenException {
        CalmeFenManagerApi.getService().enableMtp();
    }

    public void disableMtp() throws CalmeFenException {
        CalmeFenManagerApi.getService().disableMtp();
    }

    /**
     * Runs on the common ForkJoin pool. The empty-list CompletionException is not a
     * CalmeFenException, so it passes the catch and reaches the caller as APP_INFO_EMPTY. Service
     * failures become APP_LIST_RETRIEVAL_FAILED without the original as cause.
     */
    public CompletableFuture<List<AppInfo>> getPackageList() {
        return CompletableFuture.supplyAsync(() -> {
            try {
                List<Bundle> appInfoList = CalmeFenManagerApi.getService().getPackageList();
                List<AppInfo> appInfoResultList = convertToAppInfoList(appInfoList);
                if (appInfoResultList.isEmpty()) {
                    throw new CompletionException(new CalmeFenException(ErrorCode.APP_INFO_EMPTY));
                }

                return appInfoResultList;
            } catch (CalmeFenException e) {
                throw new CompletionException(new CalmeFenException(ErrorCode.APP_LIST_RETRIEVAL_FAILED));
            }
        });
    }

    /**
     * Missing keys do not fail the conversion. Bundle.getString gives null, which the AppInfo
     * setters turn into "", while getInt and getBoolean give 0 and false. Visibility is not read,
     * so every converted entry has isVisible false.
     */
    private List<AppInfo> convertToAppInfoList(List<Bundle> bundleList) {
        List<AppInfo> appInfoList = new ArrayList<>();
        for (Bundle bundle : bundleList) {
            AppInfo info = new AppInfo();
            info.setPackageName(bundle.getString("packageName"));
            info.setAppName(bundle.getString("appName"));
            info.setState(bundle.getInt("state"));
            info.setCanUninstall(bundle.getBoolean("canUninstall"));
            info.setSystemApp(bundle.getBoolean("isSystemApp"));
            info.setApkPath(bundle.getString("apkPath"));
            info.setPublicSourceDir(bundle.getString("publicSourceDir"));
            appInfoList.add(info);
        }
        return appInfoList;
    }

    /**
     * Returns the service's boolean. Because the blank-name check sits inside the try, every
     * failure, the blank name included, reaches the caller as APP_REMOVAL_FAILED.
     */
    public boolean removeApp(String packageName) throws CalmeFenException {
        try {
            // Only check for null or empty package name
            if (packageName == null || packageName.trim().isEmpty()) {
                throw new CalmeFenException(ErrorCode.PACKAGE_NAME_EMPTY);
            }

            return CalmeFenManagerApi.getService().removeApp(packageName);
        } catch (Exception e) {
            throw new CalmeFenException(ErrorCode.APP_REMOVAL_FAILED);
        }
    }

    /**
     * Errors arrive only through the returned future, wrapped in CompletionException. A null
     * apkPath fails it with a NullPointerException rather than a CalmeFenException.
     */
    public CompletableFuture<Boolean> installApp(String apkPath) throws CalmeFenException {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // The suffix test is case-sensitive: "game.apk" passes, while "game.APK" fails
                // with INVALID_APK_FILE_TYPE.
                if (!apkPath.endsWith(".apk")) {
                    throw new CalmeFenException(ErrorCode.INVALID_APK_FILE_TYPE);
                }

                String actualPath = ValidationUtils.validateAndConvertPath(apkPath);
                // An empty string from validateAndConvertPath means the path was rejected. Only
                // the converted path, not apkPath, goes to the service.
                if ("".equals(actualPath)) {
                    throw new CalmeFenException(ErrorCode.APP_PATH_INVALID);
                }

                try {
                    return CalmeFenManagerApi.getService().installApp(actualPath);
                } catch (Exception e) {
                    // The log keeps the caller's path and the original exception, which the
                    // APP_UPDATE_FAILED error does not carry.
                    MobiLog.e(TAG, "Failed to install app from path: " + apkPath, e);
                    throw new CalmeFenException(ErrorCode.APP_UPDATE_FAILED);
                }
            } catch (CalmeFenException e) {
                // Supplier cannot throw checked exceptions, so each CalmeFenException, including
                // the type and path errors, is wrapped here unchanged.
                throw new CompletionException(e);
            }
        });
    }
}
