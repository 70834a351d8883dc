package com.dorrevo.engine.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes encoded image bytes, sampled down by the largest power of two that keeps the picture at
 * least width x height. Returns null when the bytes are not an image.
 */
public class BitmapDecoder {

    public static Bitmap decode(byte[] bytes, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }
}
