/*
 * Lists, for each first-level Settings page, the preference keys of the entries on that page, with
 * one holder class per page. Each holder's name mirrors a SettingCategory constant in camel case
 * (NETWORK to Network, ABOUT_DEVICE to AboutDevice), which gives 16 holders for 16 categories.
 * Every key string is distinct across all holders, so no key appears under two pages.
 */
package com.calmefen.api.ui.display;

/**
 * Second-level setting keys, one nested class per SettingCategory. SettingManager reads every
 * static String field of a class by reflection, so hiding a category also hides all the keys
 * listed here for it. The keys are the preference keys of the entries on each page of the
 * system Settings app.
 */
public final class SettingConstants {

    /**
     * Private so the outer class is never instantiated; it only groups the holders under one name.
     */
    private SettingConstants() {
    }

    /**
     * Field names need not match the keys: DATA_SAVER maps to restrict_background_parent_entry and
     * HOTSPOT_TETHERING to tether_settings. When matching a Settings entry, go by the string, not
     * the field name.
     */
    public static final class Network {
        /**
         * Each field is a compile-time constant, so code that names the field copies the string
         * when it is compiled and must be recompiled after a change. A reflective read, by
         * contrast, gets the current value from this class at run time.
         */
        public static final String AIRPLANE_MODE = "airplane_mode";
        public static final String MOBILE_NETWORK = "mobile_network_list";
        public static final String HOTSPOT_TETHERING = "tether_settings";
        public static final String VPN = "vpn_settings";
        public static final String PRIVATE_DNS = "private_dns_settings";
        public static final String DATA_SAVER = "restrict_background_parent_entry";
    }

    public static final class ConnectedDevices {
        public static final String PAIR_NEW_DEVICE = "add_bt_devices";
        public static final String PREVIOUSLY_CONNECTED = "previously_connected_devices";
        public static final String CONNECTION_PREFERENCES = "connection_preferences";
    }

    public static final class Apps {
        public static final String ALL_APPS = "all_app_infos";
        public static final String DEFAULT_APPS = "default_apps";
        public static final String SPECIAL_ACCESS = "special_access";
    }

    public static final class Notifications {
        public static final String NOTIFICATION_HISTORY = "notification_history";
        public static final String CONVERSATIONS = "conversations";
        public static final String LOCK_SCREEN = "lock_screen_notifications";
    }

    public static final class Battery {
        public static final String BATTERY_SAVER = "battery_saver_summary";
        public static final String ADAPTIVE_BATTERY = "smart_battery_manager";
        public static final String BATTERY_PERCENTAGE = "battery_percentage";
    }

    /**
     * Only one key, so hiding STORAGE covers just free_up_space among its entries.
     */
    public static final class Storage {
        public static final String FREE_UP_SPACE = "free_up_space";
    }

    public static final class Sound {
        public static final String MEDIA_VOLUME = "media_volume";
        public static final String CALL_VOLUME = "call_volume";
        public static final String RING_VOLUME = "ring_volume";
        public static final String ALARM_VOLUME = "alarm_volume";
        public static final String NOTIFICATION_VOLUME = "notification_volume";
    }

    public static final class Display {
        public static final String BRIGHTNESS = "brightness";
        public static final String DARK_THEME = "dark_ui_mode";
        public static final String SCREEN_TIMEOUT = "screen_timeout";
        public static final String AUTO_ROTATE = "auto_rotate";
    }

    /**
     * The entry key wallpaper is distinct from the category key top_level_wallpaper in
     * SettingCategory.
     */
    public static final class Wallpaper {
        public static final String WALLPAPER = "wallpaper";
    }

    public static final class Accessibility {
        public static final String FONT_SIZE = "font_size_preference_screen";
        public static final String DISPLAY_SIZE = "display_size_preference_screen";
    }

    public static final class Security {
        public static final String SCREEN_LOCK = "unlock_set_or_change";
        public static final String ENCRYPTION_CREDENTIALS = "encryption_and_credential";
        public static final String TRUST_AGENTS = "manage_trust_agents";
    }

    public static final class Location {
        public static final String LOCATION_SERVICES = "location_services";
        public static final String RECENT_ACCESS = "recent_location_access";
    }

    public static final class Emergency {
        public static final String EMERGENCY_SOS = "gesture_emergency_button";
        public static final String EMERGENCY_ALERTS = "app_and_notif_cell_broadcast_settings";
    }

    public static final class Accounts {
        public static final String AUTO_SYNC = "auto_sync_account_data";
    }

    /**
     * Inside SettingConstants this nested class shadows java.lang.System, so code added in this
     * file must write java.lang.System to reach the platform class.
     */
    public static final class System {
        public static final String LANGUAGES = "language_settings";
        public static final String GESTURES = "gesture_settings";
        public static final String DATE_TIME = "date_time_settings";
        public static final String BACKUP = "backup_settings";
        public static final String RESET = "reset_dashboard";
        public static final String DEVELOPER_OPTIONS = "development_settings";
        public static final String SYSTEM_UPDATE = "system_update_settings";
    }

    public static final class AboutDevice {
        public static final String DEVICE_NAME = "device_name";
        public static final String PHONE_NUMBER = "phone_number";
        public static final String LEGAL = "legal_container";
        public static final String BUILD_NUMBER = "build_number";
    }
}
