package com.cydalin;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the cydalin printer/port SDK (vendor library driving a serial, USB or Bluetooth
 * printer or scale): Prn_Connect accepts any port ("ttyMT2:9600", a Bluetooth address) and
 * "opens" it; text and data sent while connected are logged with the current font size and
 * alignment (data as hex bytes). What the device sends back (a scale's weight frame) is the file
 * "cydalin.txt" in the app's files folder: each read takes its first bytes, up to the length asked,
 * and removes them (0 bytes when nothing waits). Results: 0 = OK, -1 = not connected.
 */
public class CydaLin {
    private static final String TAG = "CydaLin";

    private String port;
    private Context context;
    private int fontSize;
    private int alignment;

    public int Prn_Connect(String port, Context context) {
        this.port = port;
        this.context = context;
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
     * The bytes waiting in "cydalin.txt" (the app's files folder), up to length; the read ones
     * leave the file. 0 when nothing waits.
     */
    public synchronized int Prn_ReadData(byte[] buffer, int length, int timeoutMillis) {
        if (port == null) {
            return -1;
        }
        File device = new File(context.getFilesDir(), "cydalin.txt");
        try {
            if (!device.isFile()) {
                return 0;
            }
            byte[] waiting = Files.readAllBytes(device.toPath());
            int read = Math.min(Math.min(length, buffer.length), waiting.length);
            System.arraycopy(waiting, 0, buffer, 0, read);
            Files.write(device.toPath(), Arrays.copyOfRange(waiting, read, waiting.length));
            return read;
        } catch (IOException e) {
            return -1;
        }
    }
}
