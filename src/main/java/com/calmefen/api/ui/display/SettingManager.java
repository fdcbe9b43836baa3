package com.calmefen.api.ui.display;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages mappings between {@link SettingCategory} and its corresponding settings.
 * This class serves as a central registry for all settings organized by category.
 * 
 * @see SettingCategory
 * @see SettingConstants
 */
class SettingManager {
    // Category-to-settings mapping, filled once in the static initializer
    private static final Map<SettingCategory, List<String>> categoryToSettingsMap = new HashMap<>();

    static {
        // Runs once at class load. The map is never changed after this, so all callers read the
        // same data without locking.
        initializeMappings();
    }

    /**
     * Private constructor to prevent instantiation
     */
    private SettingManager() {
    }

    /**
     * Initializes the category-to-settings mappings using reflection.
     */
    private static void initializeMappings() {
        // If a put throws, the categories after it get no entry. Lookups for those categories then
        // return an empty list, false or null.
        try {
            // Initialize mappings for all categories
            categoryToSettingsMap.put(SettingCategory.NETWORK, getFieldValues(SettingConstants.Network.class));
            categoryToSettingsMap.put(SettingCategory.CONNECTED_DEVICES, getFieldValues(SettingConstants.ConnectedDevices.class));
            categoryToSettingsMap.put(SettingCategory.APPS, getFieldValues(SettingConstants.Apps.class));
            categoryToSettingsMap.put(SettingCategory.NOTIFICATIONS, getFieldValues(SettingConstants.Notifications.class));
            categoryToSettingsMap.put(SettingCategory.BATTERY, getFieldValues(SettingConstants.Battery.class));
            categoryToSettingsMap.put(SettingCategory.STORAGE, getFieldValues(SettingConstants.Storage.class));
            categoryToSettingsMap.put(SettingCategory.SOUND, getFieldValues(SettingConstants.Sound.class));
            categoryToSettingsMap.put(SettingCategory.DISPLAY, getFieldValues(SettingConstants.Display.class));
            categoryToSettingsMap.put(SettingCategory.WALLPAPER, getFieldValues(SettingConstants.Wallpaper.class));
            categoryToSettingsMap.put(SettingCategory.ACCESSIBILITY, getFieldValues(SettingConstants.Accessibility.class));
            categoryToSettingsMap.put(SettingCategory.SECURITY, getFieldValues(SettingConstants.Security.class));
            categoryToSettingsMap.put(SettingCategory.LOCATION, getFieldValues(SettingConstants.Location.class));
            categoryToSettingsMap.put(SettingCategory.EMERGENCY, getFieldValues(SettingConstants.Emergency.class));
            categoryToSettingsMap.put(SettingCategory.ACCOUNTS, getFieldValues(SettingConstants.Accounts.class));
            categoryToSettingsMap.put(SettingCategory.SYSTEM, getFieldValues(SettingConstants.System.class));
            categoryToSettingsMap.put(SettingCategory.ABOUT_DEVICE, getFieldValues(SettingConstants.AboutDevice.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Extracts all static string field values from a class using reflection.
     *
     * @param clazz The class to extract field values from
     * @return An unmodifiable list of all static string field values
     */
    private static List<String> getFieldValues(Class<?> clazz) {
        List<String> values = new ArrayList<>();
        // getDeclaredFields returns fields in no guaranteed order, so the order of settings within
        // a category is not fixed.
        Field[] fields = clazz.getDeclaredFields();
        try {
            for (Field field : fields) {
                // Only static String fields count. field.get(null) needs no instance for these;
                // other fields are skipped.
                if (field.getType() == String.class && Modifier.isStatic(field.getModifiers())) {
                    // A static field holding null adds null to the list. A field that cannot be
                    // read throws, which ends the loop; values already collected are still
                    // returned.
                    values.add((String) field.get(null));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Collections.unmodifiableList(values);
    }

    /**
     * Gets all settings for the specified categories.
     *
     * @param categories The categories to retrieve settings for
     * @return An unmodifiable list of settings from all specified categories
     */
    static List<String> getSubSettings(SettingCategory... categories) {
        // A null or empty argument returns an empty list. Null entries inside the array are
        // skipped below.
        if (categories == null || categories.length == 0) {
            return Collections.emptyList();
        }
        List<String> combinedSettings = new ArrayList<>();
        for (SettingCategory category : categories) {
            if (category != null) {
                // Settings appear in argument order. Duplicates are kept if a category is passed
                // twice or a value sits in two categories.
                combinedSettings.addAll(getSubSettings(category));
            }
        }
        return Collections.unmodifiableList(combinedSettings);
    }

    /**
     * Gets all settings for the specified category.
     *
     * @param category The category to retrieve settings for
     * @return An unmodifiable list of settings in the specified category
     */
    static List<String> getSubSettings(SettingCategory category) {
        // A null category or one with no entry returns an empty, immutable list, never null.
        return categoryToSettingsMap.getOrDefault(category, Collections.emptyList());
    }

    /**
     * Checks if a setting value belongs to a specific category.
     *
     * @param category The category to check
     * @param settingValue The setting value to check for
     * @return true if the setting belongs to the category, false otherwise
     */
    static boolean isSettingInCategory(SettingCategory category, String settingValue) {
        List<String> settings = categoryToSettingsMap.get(category);
        // A category with no entry gives false rather than an exception.
        return settings != null && settings.contains(settingValue);
    }

    /**
     * Finds the category for a given setting value.
     *
     * @param settingValue The setting value to find the category for
     * @return The category containing the setting, or null if not found
     */
    static SettingCategory findCategoryForSetting(String settingValue) {
        // HashMap iteration order is unspecified. If a value belongs to several categories, which
        // one is returned is not fixed.
        for (Map.Entry<SettingCategory, List<String>> entry : categoryToSettingsMap.entrySet()) {
            if (entry.getValue().contains(settingValue)) {
                return entry.getKey();
            }
        }
        return null;
    }
}
