package com.calmefen.sdk.printer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Stand-in for the calmefen SDK's built-in printer API (device printer behind the vendor print
 * services): what would be printed is logged, one entry per call. createBarQrCode really
 * encodes the code (zxing) into a black-on-white bitmap.
 */
public class CsPrinter {
    private static final String TAG = "CsPrinter";

    private CsPrinter() {
    }

    /**
     * align: 0 left, 1 centre. The third and fourth arguments are 0 at every call site; their
     * meaning is not known and they are only logged.
     */
    public static void printText_FullParm(String text, int size, int param3, int param4, int align,
                                          boolean bold, boolean underline) {
        Log.i(TAG, "[size " + size + " " + param3 + " " + param4 + " align " + align
                + (bold ? " bold" : "") + (underline ? " underline" : "") + "] " + text);
    }

    public static boolean printBitmap(Bitmap bitmap) {
        return printBitmap(bitmap, 0);
    }

    public static boolean printBitmap(Bitmap bitmap, int align) {
        if (bitmap == null) {
            return false;
        }
        Log.i(TAG, "[bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + " align " + align + "]");
        return true;
    }

    public static void printEndLine() {
        Log.i(TAG, "[end line]");
    }

    public static Bitmap createBarQrCode(String contents, BarcodeFormat format, int width, int height)
            throws WriterException {
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, width, height);
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
