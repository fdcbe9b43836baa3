// Stand-in for net.glxn.qrgen.android.QRCode of QRGen (the android artifact is not served):
// QRCode.from(text).withSize(w, h).bitmap() gives the QR code of the text as a black-on-white
// Bitmap. The encoding is done by zxing core's QRCodeWriter.
package net.glxn.qrgen.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class QRCode {

    private final String texto;
    private int ancho = 125;
    private int alto = 125;

    private QRCode(String texto) {
        this.texto = texto;
    }

    public static QRCode from(String text) {
        return new QRCode(text);
    }

    public QRCode withSize(int width, int height) {
        this.ancho = width;
        this.alto = height;
        return this;
    }

    /**
     * Throws a RuntimeException when zxing cannot encode the text (QRGen throws its own
     * unchecked QRGenerationException there).
     */
    public Bitmap bitmap() {
        BitMatrix matriz;
        try {
            matriz = new QRCodeWriter().encode(texto, BarcodeFormat.QR_CODE, ancho, alto);
        } catch (WriterException e) {
            throw new RuntimeException(e);
        }
        int w = matriz.getWidth();
        int h = matriz.getHeight();
        int[] pixeles = new int[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                pixeles[y * w + x] = matriz.get(x, y) ? Color.BLACK : Color.WHITE;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixeles, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
