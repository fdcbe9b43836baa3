package com.ralbevio.sdk.cm5.deviceLibrary.Beeper;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ralbevio CM5 device library's beeper (device hardware): a beep is only
 * logged.
 */
public class Beeper {
    private static final String TAG = "Beeper";

    public Beeper(Context context) {
    }

    public void beep(int millis) {
        Log.i(TAG, "beep " + millis + " ms");
    }
}
