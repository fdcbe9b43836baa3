/*
 * Pairs each SDK failure with a fixed English message. CalmeFenException joins the constant's name
 * and this text, so both reach whoever reads the exception. Messages take no parameters, so
 * details such as the offending path or tag are not carried.
 */
package com.calmefen.api.exception;

/**
 * Error codes the SDK managers report through CalmeFenException. Each code carries the text that
 * CalmeFenException puts in its message.
 */
public enum ErrorCode {
    /**
     * Renaming a constant changes every exception message built from it, since name() goes into
     * the text.
     */
    UNINITIALIZED_ERROR("SDK not initialized: call CalmefenAPI.init first"),
    /**
     * The text reports a repeated initialization.
     */
    INIT_ERROR("SDK already initialized"),
    OBJECT_IS_NULL("Object is null"),
    SYSTEM_SERVICE_ACCESS_ERROR("System service access failed"),
    LOCAL_PROPERTIES_ACCESS_ERROR("Local device properties access failed"),
    DEVICE_INFO_BUILD_ERROR("Device information could not be built"),
    SIM_INFO_RETRIEVAL_ERROR("SIM information retrieval failed"),
    SIM_NOT_INSERTED("SIM card not inserted"),
    INVALID_SIM_SLOT("Invalid SIM slot"),
    SYSTEM_INFO_LIST_RETRIEVAL_ERROR("System information list retrieval failed"),
    BLUETOOTH_ADAPTER_NOT_AVAILABLE("Bluetooth adapter not available"),
    BLUETOOTH_LIST_RETRIEVAL_FAILED("Bluetooth device list retrieval failed"),
    BLUETOOTH_NO_PAIRED_DEVICES("No paired Bluetooth devices"),
    LOCATION_GET_ERROR("Location retrieval failed"),
    LOCATION_POOR_GNSS_SIGNAL("Poor GNSS signal"),
    LOCATION_NETWORK_UNAVAILABLE("Network unavailable for address lookup"),
    LOCATION_ADDRESS_NOT_FOUND("Address not found"),
    /**
     * Covers the full application list, while APP_INFO_EMPTY_ERROR below covers only the main-menu
     * list.
     */
    APP_INFO_EMPTY("Application list is empty"),
    APP_INFO_EMPTY_ERROR("Main menu application list is empty"),
    APP_LIST_RETRIEVAL_FAILED("Application list retrieval failed"),
    GET_MENU_APP_ERROR("Main menu application list retrieval failed"),
    PACKAGE_NAME_EMPTY("Package name is empty"),
    APP_PATH_INVALID("Invalid application path"),
    INVALID_APK_FILE_TYPE("File is not an .apk"),
    APP_REMOVAL_FAILED("Application removal failed"),
    APP_UPDATE_FAILED("Application install or update failed"),
    FIRMWARE_VERSION_GET_ERROR("Printer firmware version retrieval failed"),
    KEYSTORE_ADD_FAILED("Keystore could not be added"),
    KEYSTORE_OPERATION_FAILED("Keystore operation failed"),
    KEYSTORE_RESET_FAILED("Keystore list reset failed"),
    KEYSTORE_VERIFICATION_FAILED("Keystore verification failed"),
    INVALID_DATE_PARAMETER("Invalid date"),
    INVALID_TIME_PARAMETER("Invalid time"),
    INVALID_TIMEZONE_PARAMETER("Invalid time zone"),
    INVALID_TIME_FORMAT("Invalid time format: use 12 or 24"),
    INVALID_LANGUAGE_TAG("Invalid language tag"),
    LANGUAGE_SETTING_FAILED("System language could not be set"),
    INVALID_IMAGE_FILE_TYPE("File is not a .jpg, .jpeg or .png image"),
    WALLPAPER_PATH_INVALID("Invalid wallpaper path"),
    WALLPAPER_CHANGE_FAILED("Wallpaper change failed"),
    ANIMATION_PATH_INVALID("Invalid animation path"),
    /**
     * The text names the two accepted file names, not just the .zip extension.
     */
    INVALID_ANIMATION_FILE_TYPE("File is not bootanimation.zip or shutdownanimation.zip"),
    SETTINGS_CATEGORIES_EMPTY("No settings categories given"),
    SETTINGS_CONSTANTS_EMPTY("No settings keys given"),
    /**
     * Differs from SETTINGS_CONSTANTS_EMPTY: here keys were given, but none of them passed
     * validation.
     */
    SETTINGS_VALIDATION_FAILED("No valid settings keys"),
    SETTINGS_OPERATION_FAILED("Settings operation failed");

    /**
     * Set once per constant by the constructor and never changed; getMessage returns it without
     * the constant name.
     */
    private final String message;

    ErrorCode(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
