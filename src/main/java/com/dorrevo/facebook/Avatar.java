package com.dorrevo.facebook;

import android.graphics.Bitmap;

/**
 * A Facebook user: id, name and profile picture. The picture is null until one is downloaded.
 */
public class Avatar {
    private final String id;
    private final String name;
    private final Bitmap bitmap;

    public Avatar(String id, String name, Bitmap bitmap) {
        this.id = id;
        this.name = name;
        this.bitmap = bitmap;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
