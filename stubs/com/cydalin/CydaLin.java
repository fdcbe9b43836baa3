package com.cydalin;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the cydalin printer/port SDK (vendor library driving a serial, USB or Bluetooth
 * printer or scale): Prn_Connect accepts any port ("ttyMT2:9600", a Bluetooth address) and
 * "opens" it; text and data sent while connected are logged with the current font size and
 * alignment (data as hex bytes), and no device ever sends data back. Results: 0 = OK, -1 = not
 * connected.
 */
public class CydaLin {
    private static final String TAG = "CydaLin";

    private String port;
    private int fontSize;
    private int alignment;

    public int Prn_Connect(String port, Context context) {
        this.port = port;
        Log.i(TAG, "connect " + port);
        return 0;
    }

    public int Prn_Disconnect() {
        if (port == null) {
            return -1;
        }
        Log.i(TAG, "disconnect " + port);
        port = null;
        return 0;
    }

    public int Prn_SetFontSize(int size) {
        if (port == null) {
            return -1;
        }
        fontSize = size;
        return 0;
    }

    public int Prn_SetAlignment(int alignment) {
        if (port == null) {
            return -1;
        }
        this.alignment = alignment;
        return 0;
    }

    public int Prn_PrintString(String text) {
        if (port == null) {
            return -1;
        }
        Log.i(TAG, "[size " + fontSize + " align " + alignment + "] " + text);
        return 0;
    }

    public int Prn_LineFeed(int lines) {
        if (port == null) {
            return -1;
        }
        Log.i(TAG, "line feed " + lines);
        return 0;
    }

    public int Prn_SendData(byte[] data, int length) {
        if (port == null) {
            return -1;
        }
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < length; i++) {
            hex.append(String.format("%02X ", data[i] & 0xFF));
        }
        Log.i(TAG, "send " + length + " bytes: " + hex.toString().trim());
        return 0;
    }

    public int Prn_SendData(byte[] data) {
        return Prn_SendData(data, data.length);
    }

    /**
     * Nothing ever comes back from the stand-in device: 0 bytes read while connected.
     */
    public int Prn_ReadData(byte[] buffer, int length, int timeoutMillis) {
        if (port == null) {
            return -1;
        }
        return 0;
    }
}
