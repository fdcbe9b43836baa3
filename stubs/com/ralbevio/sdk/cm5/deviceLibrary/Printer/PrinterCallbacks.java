package com.ralbevio.sdk.cm5.deviceLibrary.Printer;

/**
 * Stand-in for the ralbevio CM5 device library's print-result callback (device SDK); 0 is OK.
 */
public interface PrinterCallbacks {

    void onPrintResult(int result);
}
