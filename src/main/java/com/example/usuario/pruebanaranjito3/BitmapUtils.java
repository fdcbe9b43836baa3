package com.example.usuario.pruebanaranjito3;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Bitmap helpers for the printer test prints.
 */
public class BitmapUtils {

    /**
     * Nothing is read from the context: ControladorNaranjito passes itself, an Activity that was
     * created with new and never attached.
     */
    public BitmapUtils(Context context) {
    }

    /**
     * Returns a copy of bitmap scaled to exactly width x height pixels.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
