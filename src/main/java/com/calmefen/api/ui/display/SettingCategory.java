package com.calmefen.api.ui.display;

/**
 * First-level pages of the system Settings app that DisplayManager.hideSettings can hide. The key
 * is the page's preference key in the Settings app's top-level list.
 */
public enum SettingCategory {
    NETWORK("top_level_network"),
    CONNECTED_DEVICES("top_level_connected_devices"),
    APPS("top_level_apps"),
    NOTIFICATIONS("top_level_notifications"),
    BATTERY("top_level_battery"),
    STORAGE("top_level_storage"),
    SOUND("top_level_sound"),
    DISPLAY("top_level_display"),
    WALLPAPER("top_level_wallpaper"),
    ACCESSIBILITY("top_level_accessibility"),
    SECURITY("top_level_security"),
    LOCATION("top_level_location"),
    EMERGENCY("top_level_emergency"),
    ACCOUNTS("top_level_accounts"),
    SYSTEM("top_level_system"),
    ABOUT_DEVICE("top_level_about_device");

    private final String key;

    SettingCategory(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
