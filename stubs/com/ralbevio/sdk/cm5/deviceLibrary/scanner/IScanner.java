package com.ralbevio.sdk.cm5.deviceLibrary.scanner;

/**
 * Stand-in for the ralbevio CM5 device library's scanner interface (device SDK), which
 * ScannerXManager implements.
 */
public interface IScanner {

    void startScan(OnScannerListener listener);

    void stop();

    void destroy();
}
