package com.cydalin.port;

import java.util.concurrent.Callable;

/**
 * Waits for the user to grant USB permission for UsbPrinterPort.usbDevice. No receiver listens
 * for the permission broadcast, so this polls UsbManager.hasPermission. Returns 1 once permission
 * is granted and 0 if there is no device to wait for; it runs until then or until it is
 * interrupted (UsbPrinterPort.requestPermissionAndWait cancels it after its timeout).
 */
class PermissionWaitTask implements Callable<Integer> {

    private static final long POLL_MILLIS = 100;

    @Override
    public Integer call() throws InterruptedException {
        while (true) {
            if (UsbPrinterPort.usbManager == null || UsbPrinterPort.usbDevice == null) {
                return 0;
            }
            if (UsbPrinterPort.usbManager.hasPermission(UsbPrinterPort.usbDevice)) {
                return 1;
            }
            Thread.sleep(POLL_MILLIS);
        }
    }
}
