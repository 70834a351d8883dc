package com.dorrevo.engine.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes bitmap resources, either at their own size or scaled to a given size.
 */
public class BitmapUtil {

    public static Bitmap decodeBitmap(Resources resources, int resourceId) {
        return BitmapFactory.decodeResource(resources, resourceId);
    }

    /**
     * The resource is first sampled down by the largest power of two that keeps it at least
     * width x height, then scaled to exactly that size. Returns null when the resource is not a
     * bitmap.
     */
    public static Bitmap decodeScaledBitmap(Resources resources, int resourceId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resourceId, options);

        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId, options);
        if (bitmap == null || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }

        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
