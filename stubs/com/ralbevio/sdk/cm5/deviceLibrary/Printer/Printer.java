package com.ralbevio.sdk.cm5.deviceLibrary.Printer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ralbevio CM5 built-in thermal printer (device hardware). appendStr adds text
 * to a buffer, initPrinter empties it, and startPrint "prints" it: each entry is logged with its
 * size and alignment, the buffer is emptied, and the result 0 (OK) is returned and passed to the
 * callback.
 */
public class Printer {
    private static final String TAG = "Printer";

    private final List<String> buffer = new ArrayList<>();

    public Printer(Context context) {
    }

    public void initPrinter() {
        buffer.clear();
    }

    /**
     * The last argument is true at every call site; its meaning is not known and it is only logged.
     */
    public void appendStr(String text, int size, Align align, boolean flag) {
        buffer.add("[" + size + " " + align + " " + flag + "] " + text);
    }

    /**
     * The first argument is true at every call site; its meaning is not known.
     */
    public int startPrint(boolean flag, PrinterCallbacks callbacks) {
        for (String entry : buffer) {
            Log.i(TAG, entry);
        }
        buffer.clear();
        if (callbacks != null) {
            callbacks.onPrintResult(0);
        }
        return 0;
    }
}
