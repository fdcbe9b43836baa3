package com.ralbevio.sdk.cm5.deviceLibrary.scanner.barcode;

import android.content.Context;

/**
 * Stand-in for the ralbevio CM5 hardware barcode scanner (device hardware). It opens, but no
 * barcode ever arrives: read gives 0 bytes while open and -1 when closed.
 */
public class ScannerX {

    private boolean open;

    public ScannerX(Context context) {
    }

    public int open() {
        open = true;
        return 0;
    }

    public int read(byte[] buffer) {
        return open ? 0 : -1;
    }

    public void close() {
        open = false;
    }
}
