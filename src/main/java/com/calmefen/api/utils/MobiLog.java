/*
 * Wraps android.util.Log so every tag gets the "CalmeFenSDK_" prefix. The short methods v, d, i, w
 * and e pass a message through only when its level is at or above a shared static threshold, which
 * callers change with setLevel.
 */
package com.calmefen.api.utils;

import android.util.Log;

public class MobiLog {
    private static final boolean DEBUG = true;
    private static final String TAG_PREFIX = "CalmeFenSDK_";
    private static int currentLevel = MobiLog.LEVEL_DEBUG; // Default debug level for this SDK

    /**
     * Any int is accepted; a value above LEVEL_ERROR, such as LEVEL_NONE, silences every filtered
     * method.
     */
    public static void setLevel(int level) {
        currentLevel = level;
    }

    public static int getLevel() {
        return currentLevel;
    }

    /**
     * debug and info skip the threshold check and always log, unlike d and i.
     */
    public static void debug(String tag, String message) {
        Log.d(TAG_PREFIX + tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(TAG_PREFIX + tag, message);
    }

    private static boolean shouldLog(int level) {
        // A message passes when its level is at least the threshold: with the threshold at
        // LEVEL_WARN (4), w (4) and e (5) log but i (3) does not.
        return currentLevel <= level;
    }

    public static void v(String tag, String message) {
        if (shouldLog(LEVEL_VERBOSE)) {
            Log.v(TAG_PREFIX + tag, message);
        }
    }

    public static void d(String tag, String message) {
        if (shouldLog(LEVEL_DEBUG)) {
            Log.d(TAG_PREFIX + tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (shouldLog(LEVEL_INFO)) {
            Log.i(TAG_PREFIX + tag, message);
        }
    }

    public static void w(String tag, String message) {
        if (shouldLog(LEVEL_WARN)) {
            Log.w(TAG_PREFIX + tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (shouldLog(LEVEL_ERROR)) {
            Log.e(TAG_PREFIX + tag, message);
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (shouldLog(LEVEL_ERROR)) {
            Log.e(TAG_PREFIX + tag, message, throwable);
        }
    }


    public static final int LEVEL_VERBOSE = 1;
    public static final int LEVEL_DEBUG = 2;
    public static final int LEVEL_INFO = 3;
    public static final int LEVEL_WARN = 4;
    public static final int LEVEL_ERROR = 5;
    public static final int LEVEL_NONE = 6; // No logging
}
