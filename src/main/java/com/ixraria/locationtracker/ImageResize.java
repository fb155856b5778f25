package com.ixraria.locationtracker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a stored picture at a lower resolution, so that a full camera image does not have to
 * be held in memory.
 */
public class ImageResize {

    private static final int MAX_SIZE = 1024;

    /** The picture at path, halved until neither side is over 1024 pixels. */
    public static Bitmap lessResolution(String path) {
        return decode(path, MAX_SIZE);
    }

    static Bitmap decode(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int scale = 1;
        while (options.outWidth / scale > maxSize || options.outHeight / scale > maxSize) {
            scale *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(path, options);
    }
}
