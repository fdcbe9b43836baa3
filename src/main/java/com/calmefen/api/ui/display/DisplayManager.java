package com.calmefen.api.ui.display;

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

/**
 * Display Manager class for CALMEFEN device
 * Provides functionality for managing display settings and UI elements
 */
public class DisplayManager {
    private static final String TAG = "DisplayManager";

    /**
     * Created once at class load; the constructor throws if the field is already set.
     */
    private static volatile DisplayManager instance = SingletonUtil.getInstance(DisplayManager.class, DisplayManager::new);

    private DisplayManager() {
        if (instance != null) {
            throw new RuntimeException("Please use getInstance() method to get the single instance.");
        }
    }

    public static DisplayManager getInstance() {
        return instance;
    }

    /**
     * Set device system wallpaper
     *
     * @param path The wallpaper file path
     * @return future with a boolean indicating success
     */
    public CompletableFuture<Boolean> changeWallpaper(String path) throws CalmeFenException {
        // Validation runs inside the future, so every failure shows only on join, wrapped in
        // CompletionException.
        return CompletableFuture.supplyAsync(() -> {
            try {
                // The extension check is case-insensitive: "a.JPG" passes, but "a.gif" and
                // "a.webp" fail.
                if (!isValidImageFile(path)) {
                    throw new CalmeFenException(ErrorCode.INVALID_IMAGE_FILE_TYPE);
                }

                String validatedPath = ValidationUtils.validateAndConvertPath(path);
                if ("".equals(validatedPath)) {
                    throw new CalmeFenException(ErrorCode.WALLPAPER_PATH_INVALID);
                }

                // Any service exception becomes WALLPAPER_CHANGE_FAILED; the cause is only logged.
                try {
                    return CalmeFenManagerApi.getService().changeWallpaper(validatedPath);
                } catch (Exception e) {
                    MobiLog.e(TAG, "Failed to change wallpaper", e);
                    throw new CalmeFenException(ErrorCode.WALLPAPER_CHANGE_FAILED);
                }
            } catch (CalmeFenException e) {
                throw new CompletionException(e);
            }
        });
    }

    /**
     * Validates if the provided file path points to a valid image file
     *
     * @param path The file path to validate
     * @return true if the file is a valid image, false otherwise
     */
    private boolean isValidImageFile(String path) {
        // A null path counts as not an image, so changeWallpaper reports INVALID_IMAGE_FILE_TYPE
        // instead of failing with NullPointerException.
        if (path == null) return false;
        String lowerPath = path.toLowerCase();
        return lowerPath.endsWith(".jpg") ||
                lowerPath.endsWith(".jpeg") ||
                lowerPath.endsWith(".png");
    }

    /**
     * Set device system animation file
     *
     * @param path The animation file path
     * @return boolean indicating success
     */
    public boolean changeAnimation(String path) throws CalmeFenException {
        // Unlike the wallpaper call, this runs synchronously and throws directly to the caller.
        if (path == null || path.trim().isEmpty()) {
            throw new CalmeFenException(ErrorCode.ANIMATION_PATH_INVALID);
        }

        // The file name is checked before the path, so "/x/logo.zip" fails as
        // INVALID_ANIMATION_FILE_TYPE even when the path is also invalid.
        String sourceName = getAnimationSourceName(path.trim());
        // The untrimmed path is validated, while the source name came from the trimmed one.
        String validatedPath = ValidationUtils.validateAndConvertPath(path);

        if (validatedPath.isEmpty()) {
            throw new CalmeFenException(ErrorCode.ANIMATION_PATH_INVALID);
        }

        return CalmeFenManagerApi.getService().changeAnimation(validatedPath, sourceName);
    }

    /**
     * Retrieve the main menu application list installed on the device
     *
     * @return future with the list of AppInfo objects; completes exceptionally on service errors or an empty list
     */
    public CompletableFuture<List<AppInfo>> getMainMenuAPPList() {
        // Only CalmeFenException is caught, so the empty-list error passes through unchanged, while
        // service errors are replaced by GET_MENU_APP_ERROR.
        return CompletableFuture.supplyAsync(() -> {
            try {
                List<Bundle> appBundles = CalmeFenManagerApi.getService().getMainMenuAPPList();
                List<AppInfo> appInfos = convertToAppInfoList(appBundles);
                // A null list and a list whose bundles are all invalid both end here as
                // APP_INFO_EMPTY_ERROR.
                if (appInfos.isEmpty()) {
                    throw new CompletionException(new CalmeFenException(ErrorCode.APP_INFO_EMPTY_ERROR));
                }
                return appInfos;
            } catch (CalmeFenException e) {
                throw new CompletionException(new CalmeFenException(ErrorCode.GET_MENU_APP_ERROR));
            }
        });
        
    }

    /**
     * Hide display Application
     *
     * @param packageName The package name of the app to hide
     */
    public void hideApp(String packageName) throws CalmeFenException {
        MobiLog.d(TAG, "hideApp");
        CalmeFenManagerApi.getService().hideApp(packageName);
    }

    /**
     * Show and display Application
     *
     * @param packageName The package name of the app to show
     */
    public void showApp(String packageName) throws CalmeFenException {
        MobiLog.d(TAG, "showApp");
        CalmeFenManagerApi.getService().showApp(packageName);
    }

    /**
     * Hide or show settings categories using enum values (bulk operation)
     *
     * @param hide       true to hide, false to show
     * @param categories The setting categories to modify
     * @return future with true if operation was successful; completes exceptionally if the operation fails
     */
    public CompletableFuture<Boolean> hideSettings(boolean hide, SettingCategory... categories) {
        return CompletableFuture.supplyAsync(() -> {

            // Thrown outside the try, so it keeps SETTINGS_CATEGORIES_EMPTY.
            if (categories == null || categories.length == 0) {
                throw new CompletionException(new CalmeFenException(ErrorCode.SETTINGS_CATEGORIES_EMPTY));
            }

            try {
                // Null categories are dropped; if all are null, the call fails with
                // SETTINGS_VALIDATION_FAILED.
                List<String> validatedKeys = validateSettings(categories);
                if (validatedKeys.isEmpty()) {
                    throw new CompletionException(new CalmeFenException(ErrorCode.SETTINGS_VALIDATION_FAILED));
                }

                List<String> subCategories = SettingManager.getSubSettings(categories);
                // Keys are sent as one comma-joined string, so categories with keys "a" and "b"
                // send "a,b".
                String joinedCategories = String.join(",", validatedKeys);
                String joinedSubCategories = String.join(",", subCategories);

                // The && short-circuits: the level-2 call runs only if the first call returns
                // true. Otherwise the result is false and level 2 is left untouched.
                return CalmeFenManagerApi.getService().hideSettings(joinedCategories, hide)
                        && CalmeFenManagerApi.getService().hideSettingsLevel2(joinedSubCategories, hide);
            } catch (CompletionException e) {
                // This catch comes before the general one so that errors already wrapped above
                // keep their code instead of becoming SETTINGS_OPERATION_FAILED.
                throw e;
            } catch (CalmeFenException e) {
                throw new CompletionException(e);
            } catch (Exception e) {
                MobiLog.e(TAG, e.getMessage());
                throw new CompletionException(new CalmeFenException(ErrorCode.SETTINGS_OPERATION_FAILED));
            }
        });
        
    }

    /**
     * Reset all settings interface configurations
     */
    public void resetSettings() throws CalmeFenException {
        // Level 1 resets first; if it throws, level 2 is not reset.
        try {
            CalmeFenManagerApi.getService().resetSettings();
            CalmeFenManagerApi.getService().resetLevel2();
        } catch (CalmeFenException e) {
            MobiLog.e(TAG, "CalmeFen service error during reset: " + e.getMessage());
            throw e; // Re-throw to indicate failure
        } catch (Exception e) {
            // Like resetLevel2Settings, such errors are converted to SETTINGS_OPERATION_FAILED.
            MobiLog.e(TAG, "Unexpected error during reset: " + e.getMessage());
            throw new CalmeFenException(ErrorCode.SETTINGS_OPERATION_FAILED);
        }
    }


    /**
     * Hide or show multiple level 2 settings categories
     *
     * @param hide      true to hide, false to show
     * @param constants Variable number of settings key strings
     * @return CompletableFuture<Boolean> The result of the operation
     */
    public CompletableFuture<Boolean> hideSettingsLevel2(boolean hide, String... constants) {
        return CompletableFuture.supplyAsync(() -> {
            // Null or no constants fail as SETTINGS_CONSTANTS_EMPTY before any filtering.
            if (constants == null || constants.length == 0) {
                throw new CompletionException(new CalmeFenException(ErrorCode.SETTINGS_CONSTANTS_EMPTY));
            }

            try {
                // Validate all input constants
                List<String> validConstants = new ArrayList<>();
                for (String constant : constants) {
                    // Null and blank entries are dropped and the rest are trimmed, so (" a ",
                    // null, "") sends "a".
                    if (constant != null && !constant.trim().isEmpty()) {
                        validConstants.add(constant.trim());
                    }
                }

                // This fires when every entry was null or blank.
                if (validConstants.isEmpty()) {
                    throw new CompletionException(new CalmeFenException(ErrorCode.SETTINGS_VALIDATION_FAILED));
                }

                // Join all constants with comma separator
                String joinedConstants = String.join(",", validConstants);

                // Call service method
                return CalmeFenManagerApi.getService().hideSettingsLevel2(joinedConstants, hide);
            } catch (CompletionException e) {
                throw e;
            } catch (CalmeFenException e) {
                throw new CompletionException(e);
            } catch (Exception e) {
                MobiLog.e(TAG, "Error hiding level 2 settings: " + e.getMessage());
                throw new CompletionException(new CalmeFenException(ErrorCode.SETTINGS_OPERATION_FAILED));
            }
        });

    }

    /**
     * Reset the level 2 settings pages to default appearance
     */
    public void resetLevel2Settings() throws CalmeFenException {
        try {
            CalmeFenManagerApi.getService().resetLevel2();
        } catch (CalmeFenException e) {
            MobiLog.e(TAG, "CalmeFen service error during level 2 reset: " + e.getMessage());
            throw e; // Re-throw to indicate failure
        } catch (Exception e) {
            MobiLog.e(TAG, "Unexpected error during level 2 reset: " + e.getMessage());
            throw new CalmeFenException(ErrorCode.SETTINGS_OPERATION_FAILED);
        }
    }

    /**
     * Show system status bar in the device
     */
    public void showStatusbar() throws CalmeFenException {
        MobiLog.d(TAG, "showStatusbar");
        CalmeFenManagerApi.getService().showStatusbar();
    }

    /**
     * Hide system status bar in the device
     */
    public void hideStatusbar() throws CalmeFenException {
        MobiLog.d(TAG, "hideStatusbar");
        CalmeFenManagerApi.getService().hideStatusbar();
    }

    /**
     * Block or unblock the notification panel
     *
     * @param blocked true to block the notification panel
     */
    public void blockPanel(boolean blocked) throws CalmeFenException {
        MobiLog.d(TAG, "blockPanel");
        CalmeFenManagerApi.getService().blockPanel(blocked);
    }

     /**
     * Converts a list of Bundle objects to a list of AppInfo objects
     *
     * @param appBundles List of Bundle objects containing application information
     * @return List of AppInfo objects
     */
    private List<AppInfo> convertToAppInfoList(List<Bundle> appBundles) {
        // Always returns a new list, never null; an empty result is left for the caller to treat
        // as an error.
        List<AppInfo> appInfoList = new ArrayList<>();

        if (appBundles == null || appBundles.isEmpty()) {
            MobiLog.w(TAG, "Input bundle list is null or empty");
            return appInfoList;
        }

        // A bundle that fails to convert is logged and skipped, so it does not fail the whole
        // list.
        for (Bundle bundle : appBundles) {
            try {
                AppInfo appInfo = convertToAppInfo(bundle);
                if (appInfo != null && appInfo.isValid()) {
                    appInfoList.add(appInfo);
                }
            } catch (Exception e) {
                MobiLog.e(TAG, "Error converting bundle to AppInfo: " + e.getMessage());
                // Continue processing other bundles even if one fails
            }
        }

        return appInfoList;
    }

    /**
     * Converts a single Bundle object to an AppInfo object
     *
     * @param bundle Bundle containing application information
     * @return AppInfo object or null if conversion fails
     */
    private AppInfo convertToAppInfo(Bundle bundle) {
        if (bundle == null) {
            MobiLog.w(TAG, "Input bundle is null");
            return null;
        }

        try {
            // Defaults keep both names non-null; a missing name drops the bundle below.
            String packageName = bundle.getString("packageName", "");
            String appName = bundle.getString("appName", "");
            // A missing state reads as -1, and only states 0 and 1 count as visible.
            int state = bundle.getInt("state", -1);

            // Validate required fields
            if (packageName.isEmpty() || appName.isEmpty()) {
                MobiLog.w(TAG, "Required fields are empty. PackageName: " + packageName + ", AppName: " + appName);
                return null;
            }

            AppInfo appInfo = new AppInfo();
            appInfo.setPackageName(packageName);
            appInfo.setAppName(appName);
            appInfo.setVisible(state == 0 || state == 1);

            return appInfo;

        } catch (Exception e) {
            MobiLog.e(TAG, "Error parsing bundle: " + e.getMessage());
            return null;
        }
    }


    /**
     * Gets the source name for the animation file
     *
     * @param path The file path
     * @return The source name for the animation file
     * @throws CalmeFenException if the file type is invalid
     */
    private String getAnimationSourceName(String path) throws CalmeFenException {
        // The suffix match is case-sensitive and ignores the directory; "/a/b/bootanimation.zip"
        // yields "bootanimation.zip".
        if (path.endsWith("bootanimation.zip")) {
            return "bootanimation.zip";
        } else if (path.endsWith("shutdownanimation.zip")) {
            return "shutdownanimation.zip";
        }
        throw new CalmeFenException(ErrorCode.INVALID_ANIMATION_FILE_TYPE);
    }

    /**
     * Validates the settings categories and returns a list of valid keys
     *
     * @param categories The categories to validate
     * @return List of validated keys
     */
    private List<String> validateSettings(SettingCategory... categories) {
        // Input order and duplicates are kept; null entries are logged and skipped.
        List<String> validatedKeys = new ArrayList<>();
        for (SettingCategory category : categories) {
            try {
                if (category != null) {
                    validatedKeys.add(category.getKey());
                } else {
                    MobiLog.e(TAG, "Null category found in input");
                }
            } catch (Exception e) {
                MobiLog.e(TAG, "Error validating category: " + e.getMessage());
            }
        }
        return validatedKeys;
    }
}
