package com.ralbevio.sdk.cm5.deviceLibrary.scanner.barcode;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Stand-in for the ralbevio CM5 hardware barcode scanner (device hardware). What lies in front of
 * the scanner is the file "scannerx.txt" in the app's files folder, one barcode per line: while
 * the scanner is open, each read takes the first waiting line (its UTF-8 bytes, cut to the
 * buffer) and removes it. read gives 0 bytes when nothing waits and -1 when closed.
 */
public class ScannerX {

    private final File window;
    private boolean open;

    public ScannerX(Context context) {
        window = new File(context.getFilesDir(), "scannerx.txt");
    }

    public int open() {
        open = true;
        return 0;
    }

    public synchronized int read(byte[] buffer) {
        if (!open) {
            return -1;
        }
        try {
            if (!window.isFile()) {
                return 0;
            }
            List<String> codes = Files.readAllLines(window.toPath(), StandardCharsets.UTF_8);
            if (codes.isEmpty()) {
                return 0;
            }
            byte[] code = codes.remove(0).getBytes(StandardCharsets.UTF_8);
            Files.write(window.toPath(), codes, StandardCharsets.UTF_8);
            int length = Math.min(code.length, buffer.length);
            System.arraycopy(code, 0, buffer, 0, length);
            return length;
        } catch (IOException e) {
            return -1;
        }
    }

    public void close() {
        open = false;
    }
}
