package com.example.usuario.pruebanaranjito3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Test patterns for the printer test prints. The byte[] results are ESC/POS raster images
 * (GS v 0: 1D 76 30 00 xL xH yL yH, then the rows, 8 dots per byte, most significant bit first,
 * 1 = black) to be sent with sendRAWData. Widths and heights are in dots.
 */
public class BytesUtil {

    private static final int BLACK_BLOCK_HEIGHT = 48;
    private static final int LINE_HEIGHT = 2;

    private interface Pattern {
        boolean black(int x, int y);
    }

    private static byte[] raster(int width, int height, Pattern pattern) {
        int widthBytes = (width + 7) / 8;
        byte[] data = new byte[8 + widthBytes * height];
        data[0] = 0x1D;
        data[1] = 0x76;
        data[2] = 0x30;
        data[3] = 0x00;
        data[4] = (byte) (widthBytes & 0xFF);
        data[5] = (byte) ((widthBytes >> 8) & 0xFF);
        data[6] = (byte) (height & 0xFF);
        data[7] = (byte) ((height >> 8) & 0xFF);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (pattern.black(x, y)) {
                    data[8 + y * widthBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }

    /** A solid black block, height rows by width dots. */
    public static byte[] initBlackBlock(int height, int width) {
        return raster(width, height, (x, y) -> true);
    }

    /** A solid black block width dots wide and 48 rows high. */
    public static byte[] initBlackBlock(int width) {
        return initBlackBlock(BLACK_BLOCK_HEIGHT, width);
    }

    /** A 50% gray block (checkerboard of single dots), height rows by width dots. */
    public static byte[] initGrayBlock(int height, int width) {
        return raster(width, height, (x, y) -> (x + y) % 2 == 0);
    }

    /**
     * A grid of rows x columns square cells across the 384-dot paper width, with 1-dot lines.
     */
    public static byte[] initTable(int rows, int columns) {
        final int cell = (384 - 1) / columns;
        int width = cell * columns + 1;
        int height = cell * rows + 1;
        return raster(width, height, (x, y) -> x % cell == 0 || y % cell == 0);
    }

    /**
     * A dashed line width dots long and 2 rows high; style n gives dashes and gaps of n + 1 dots.
     */
    public static byte[] initLine1(int width, int style) {
        final int dash = style + 1;
        return raster(width, LINE_HEIGHT, (x, y) -> (x / dash) % 2 == 0);
    }

    /** A solid line width dots long and 2 rows high. */
    public static byte[] initLine2(int width) {
        return raster(width, LINE_HEIGHT, (x, y) -> true);
    }

    /** A QR code of data, size x size dots. */
    public static byte[] getZXingQRCode(String data, int size) {
        final BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, size, size);
        } catch (WriterException e) {
            throw new IllegalArgumentException("QR code cannot hold: " + data, e);
        }
        return raster(matrix.getWidth(), matrix.getHeight(), matrix::get);
    }

    /**
     * A table image: count x count cells of cellWidth x cellHeight pixels, black 1-pixel lines on
     * white.
     */
    public static Bitmap getTableBitmapFromData(int cellHeight, int cellWidth, int count) {
        int width = cellWidth * count + 1;
        int height = cellHeight * count + 1;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        for (int i = 0; i <= count; i++) {
            canvas.drawRect(i * cellWidth, 0, i * cellWidth + 1, height, paint);
            canvas.drawRect(0, i * cellHeight, width, i * cellHeight + 1, paint);
        }
        return bitmap;
    }

    /** A black bar length pixels long and height pixels high. */
    public static Bitmap getLineBitmapFromData(int height, int length) {
        Bitmap bitmap = Bitmap.createBitmap(length, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        return bitmap;
    }

    /** The bytes as upper-case hex pairs separated by spaces, e.g. "1D 76 30". */
    public static String getHexStringFromBytes(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Parses hex digits, ignoring whitespace, two digits per byte ("1D 76 30" or "1d7630").
     * A non-hex character or an odd number of digits throws IllegalArgumentException.
     */
    public static byte[] getBytesFromHexString(String hex) {
        String digits = hex.replaceAll("\\s", "");
        if (digits.length() % 2 != 0) {
            throw new IllegalArgumentException("odd number of hex digits: " + hex);
        }
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(digits.charAt(2 * i), 16);
            int lo = Character.digit(digits.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        return bytes;
    }
}
