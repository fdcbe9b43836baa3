package com.calmefen.common.service;

import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Stand-in for the vendor system service "calmefen_common" (Context.getSystemService on CalmeFen
 * devices; absent elsewhere, where getSystemService returns null): a device with no SIM card, no
 * Bluetooth device in range and no location fix. Settings made through it are kept and read back
 * (Bluetooth on/off, location mode, installed and hidden apps, keystores, time zone, language,
 * hidden settings, wallpaper and animations); device facts come from the host where it has them,
 * otherwise "unknown". Actions on the device (reboot, touch, screenshot, AT commands...) are
 * logged. factoryReset clears the kept state.
 */
public class CalmeFenManager {
    private static final String TAG = "CalmeFenManager";
    private static final String UNKNOWN = "unknown";
    private static final int LOCATION_MODE_OFF = 0;
    private static final int LOCATION_MODE_HIGH_ACCURACY = 3;
    private static final int APP_STATE_VISIBLE = 0;
    private static final int APP_STATE_HIDDEN = 2;

    private boolean bluetoothEnabled;
    private int locationMode;
    private boolean unknownSourcesEnabled;
    private boolean adbEnabled;
    private boolean mtpEnabled;
    /** Installed apps by package name: apk path. */
    private final Map<String, String> installedApps = new LinkedHashMap<>();
    private final Set<String> hiddenApps = new LinkedHashSet<>();
    private final List<byte[]> keystores = new ArrayList<>();
    private String timeZone = TimeZone.getDefault().getID();
    private boolean is24HourFormat;
    private int[] systemDate;
    private int[] systemTime;
    private String systemLanguage = Locale.getDefault().toLanguageTag();
    private final Set<String> usbFunctions = new LinkedHashSet<>();
    private String wallpaperPath;
    /** Animation file paths by source name (bootanimation.zip, shutdownanimation.zip). */
    private final Map<String, String> animations = new LinkedHashMap<>();
    private final Set<String> hiddenSettings = new LinkedHashSet<>();
    private final Set<String> hiddenSettingsLevel2 = new LinkedHashSet<>();
    private boolean statusBarVisible = true;
    private boolean panelBlocked;

    // ---- Bluetooth: no device is ever in range or paired.

    public boolean enableBluetooth() {
        bluetoothEnabled = true;
        return true;
    }

    public boolean disableBluetooth() {
        bluetoothEnabled = false;
        return true;
    }

    public List<String> getDevicePairList() {
        return new ArrayList<>();
    }

    public List<String> getDeviceUnPairList() {
        return new ArrayList<>();
    }

    /** index is a position in the paired list, which is empty, so this is always false. */
    public boolean connectToBluetooth(int index) {
        return bluetoothEnabled && index >= 0 && index < getDevicePairList().size();
    }

    // ---- Device information.

    /** No SIM card: sim_count 0 and no IMEI/IMSI keys. */
    public Bundle getSimInfo() {
        Bundle bundle = new Bundle();
        bundle.putInt("sim_count", 0);
        return bundle;
    }

    public String getApiVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    @SuppressWarnings("deprecation")
    public String getSerialNumber() {
        return Build.SERIAL;
    }

    public String getKernelVersion() {
        String version = System.getProperty("os.version");
        return version != null ? version : UNKNOWN;
    }

    public String getBasebandVersion() {
        String version = Build.getRadioVersion();
        return version != null ? version : UNKNOWN;
    }

    public String getCustomBuildVersion() {
        return UNKNOWN;
    }

    /** Time since boot, "MM:SS" or "H:MM:SS". */
    public String getUpTime() {
        return DateUtils.formatElapsedTime(SystemClock.elapsedRealtime() / 1000);
    }

    public String getWifiMacAddress() {
        return UNKNOWN;
    }

    public String getBluetoothAddress() {
        return UNKNOWN;
    }

    /** The first IPv4 address of an interface that is up and not loopback, or "unknown". */
    public String getIpAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            Log.w(TAG, "getIpAddress: " + e);
        }
        return UNKNOWN;
    }

    public boolean getScannerEx() {
        return false;
    }

    // ---- Location: modes 0 off, 1 sensors only, 2 battery saving, 3 high accuracy. No fix ever.

    public void enableLocation() {
        if (locationMode == LOCATION_MODE_OFF) {
            locationMode = LOCATION_MODE_HIGH_ACCURACY;
        }
    }

    public void disableLocation() {
        locationMode = LOCATION_MODE_OFF;
    }

    /** Empty: no location fix. */
    public Bundle getLocation(boolean activeLocation) {
        return new Bundle();
    }

    /** "" (address not found): there is no location to look up. */
    public String getAddress(boolean activeLocation) {
        return "";
    }

    public void setLocationMode(int mode) {
        locationMode = mode;
    }

    public int getCurrentLocationMode() {
        return locationMode;
    }

    // ---- Security and apps.

    public void enableUnknownSource() {
        unknownSourcesEnabled = true;
    }

    public void disableUnknownSource() {
        unknownSourcesEnabled = false;
    }

    public void enableAdb() {
        adbEnabled = true;
    }

    public void disableAdb() {
        adbEnabled = false;
    }

    public void enableMtp() {
        mtpEnabled = true;
    }

    public void disableMtp() {
        mtpEnabled = false;
    }

    /** The installed apps, with the keys SecurityCoreManager reads. */
    public List<Bundle> getPackageList() {
        List<Bundle> list = new ArrayList<>();
        for (Map.Entry<String, String> app : installedApps.entrySet()) {
            Bundle bundle = appBundle(app.getKey());
            bundle.putBoolean("canUninstall", true);
            bundle.putBoolean("isSystemApp", false);
            bundle.putString("apkPath", app.getValue());
            bundle.putString("publicSourceDir", app.getValue());
            list.add(bundle);
        }
        return list;
    }

    public boolean removeApp(String packageName) {
        hiddenApps.remove(packageName);
        return installedApps.remove(packageName) != null;
    }

    /**
     * The stand-in cannot read the apk's manifest: the package name is taken to be the file name
     * without ".apk".
     */
    public boolean installApp(String apkPath) {
        String name = apkPath.substring(apkPath.lastIndexOf('/') + 1);
        installedApps.put(name.substring(0, name.length() - ".apk".length()), apkPath);
        return true;
    }

    public boolean updateApp(String apkPath, String packageName) {
        installedApps.put(packageName, apkPath);
        return true;
    }

    /** The installed apps for the launcher: state 0 visible, 2 hidden. */
    public List<Bundle> getMainMenuAPPList() {
        List<Bundle> list = new ArrayList<>();
        for (String packageName : installedApps.keySet()) {
            list.add(appBundle(packageName));
        }
        return list;
    }

    public void hideApp(String packageName) {
        hiddenApps.add(packageName);
    }

    public void showApp(String packageName) {
        hiddenApps.remove(packageName);
    }

    private Bundle appBundle(String packageName) {
        Bundle bundle = new Bundle();
        bundle.putString("packageName", packageName);
        bundle.putString("appName", packageName);
        bundle.putInt("state", hiddenApps.contains(packageName) ? APP_STATE_HIDDEN : APP_STATE_VISIBLE);
        return bundle;
    }

    // ---- Keystore.

    public boolean addKeystoreToList(byte[] keystore) {
        if (keystore == null || keystore.length == 0) {
            return false;
        }
        if (!doesKeyExist(keystore)) {
            keystores.add(keystore.clone());
        }
        return true;
    }

    public void resetListKey() {
        keystores.clear();
    }

    public boolean doesKeyExist(byte[] keystore) {
        for (byte[] k : keystores) {
            if (Arrays.equals(k, keystore)) {
                return true;
            }
        }
        return false;
    }

    // ---- SIM: no card is inserted, so every answer is "" (SimManager reports SIM_NOT_INSERTED).

    public String simRadioSwitch(int slotIndex, boolean state) {
        return "";
    }

    public List<String> getSimNameList() {
        return new ArrayList<>();
    }

    public String getCurrentSimName() {
        return "";
    }

    public String getSignalStrength(int slotIndex) {
        return "";
    }

    // ---- System.

    public void rebootDevice() {
        Log.i(TAG, "reboot");
    }

    public void shutdown() {
        Log.i(TAG, "shutdown");
    }

    public void factoryReset() {
        Log.i(TAG, "factory reset");
        bluetoothEnabled = false;
        locationMode = LOCATION_MODE_OFF;
        unknownSourcesEnabled = false;
        adbEnabled = false;
        mtpEnabled = false;
        installedApps.clear();
        hiddenApps.clear();
        keystores.clear();
        usbFunctions.clear();
        wallpaperPath = null;
        animations.clear();
        hiddenSettings.clear();
        hiddenSettingsLevel2.clear();
        statusBarVisible = true;
        panelBlocked = false;
    }

    /** month is 0-based. */
    public void setSystemDate(int year, int month, int day) {
        systemDate = new int[]{year, month, day};
        Log.i(TAG, "date " + year + "-" + (month + 1) + "-" + day);
    }

    public void setSystemTime(int hour, int minute) {
        systemTime = new int[]{hour, minute};
        Log.i(TAG, "time " + hour + ":" + minute);
    }

    /** False for an id TimeZone does not know. */
    public boolean setTimeZone(String timeZone) {
        if (!Arrays.asList(TimeZone.getAvailableIDs()).contains(timeZone)) {
            return false;
        }
        this.timeZone = timeZone;
        return true;
    }

    public void setTimeFormat(boolean is24Hour) {
        is24HourFormat = is24Hour;
    }

    // ---- Miscellaneous.

    public void screenShot() {
        Log.i(TAG, "screenshot");
    }

    public void cleanSdCardStorage() {
        Log.i(TAG, "clean SD card");
    }

    public void touch(float x, float y) {
        Log.i(TAG, "touch " + x + "," + y);
    }

    public void touchLong(float x, float y) {
        Log.i(TAG, "long touch " + x + "," + y);
    }

    public void swipe(float startX, float startY, float endX, float endY, int duration) {
        Log.i(TAG, "swipe " + startX + "," + startY + " -> " + endX + "," + endY + " in " + duration + " ms");
    }

    public void clickButton(int button) {
        Log.i(TAG, "button " + button);
    }

    public void enableUseUsbFor(String function) {
        usbFunctions.add(function);
    }

    public void disableUseUsbFor(String function) {
        usbFunctions.remove(function);
    }

    /** The language tags of the locales the host supports. */
    public String[] getLanguageList() {
        Set<String> tags = new LinkedHashSet<>();
        for (Locale locale : Locale.getAvailableLocales()) {
            if (!locale.getLanguage().isEmpty()) {
                tags.add(locale.toLanguageTag());
            }
        }
        return tags.toArray(new String[0]);
    }

    public void setSystemLanguage(String language) {
        systemLanguage = language;
    }

    public void sendAtCommand(String command) {
        Log.i(TAG, "AT command " + command);
    }

    /** Printer firmware version: not known for the stand-in. */
    public String getFirmwareVersion() {
        return UNKNOWN;
    }

    // ---- Display.

    public boolean changeWallpaper(String path) {
        wallpaperPath = path;
        return true;
    }

    public boolean changeAnimation(String path, String sourceName) {
        animations.put(sourceName, path);
        return true;
    }

    /** keys: comma-separated first-level setting keys. */
    public boolean hideSettings(String keys, boolean hide) {
        return apply(hiddenSettings, keys, hide);
    }

    /** keys: comma-separated second-level setting keys. */
    public boolean hideSettingsLevel2(String keys, boolean hide) {
        return apply(hiddenSettingsLevel2, keys, hide);
    }

    private static boolean apply(Set<String> hidden, String keys, boolean hide) {
        for (String key : keys.split(",")) {
            if (key.isEmpty()) {
                continue;
            }
            if (hide) {
                hidden.add(key);
            } else {
                hidden.remove(key);
            }
        }
        return true;
    }

    public void resetSettings() {
        hiddenSettings.clear();
    }

    public void resetLevel2() {
        hiddenSettingsLevel2.clear();
    }

    public void showStatusbar() {
        statusBarVisible = true;
    }

    public void hideStatusbar() {
        statusBarVisible = false;
    }

    public void blockPanel(boolean blocked) {
        panelBlocked = blocked;
    }
}
