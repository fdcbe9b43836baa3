package com.ralbevio.sdk.cm5.deviceLibrary.scanner;

/**
 * Stand-in for the ralbevio CM5 device library's scan listener (device SDK): code 0 with the
 * scanned text, or an error code with null.
 */
public interface OnScannerListener {

    void onScannerResult(int code, String data);
}
