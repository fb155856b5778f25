package com.ixraria.locationtracker;

import android.graphics.Bitmap;

/**
 * Decodes a stored picture small enough for the preview on the capture screen.
 */
public class PreviewImageSize {

    private static final int MAX_SIZE = 320;

    /** The picture at path, halved until neither side is over 320 pixels. */
    public static Bitmap lessResolution(String path) {
        return ImageResize.decode(path, MAX_SIZE);
    }
}
