package com.cydalin.port;

/**
 * A connection to a printer (UsbPrinterPort is the USB-host one). Results follow UsbPrinterPort:
 * open and isDeviceReady give 0 on success and a negative code otherwise; write and read give
 * the number of bytes moved.
 */
public interface PrinterPort {

    int open();

    void close();

    int write(byte[] writeBuffer);

    int read(byte[] readBuffer, int readValue, int waitMillis);

    void setOption(int type, String value);

    boolean isBusy();

    int getStatus();

    int isDeviceReady();

    String[] getDeviceNames(boolean getAddress);
}
