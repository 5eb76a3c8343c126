package com.normefen.coffee;

import android.graphics.Bitmap;

public class ImageResizer {

    /**
     * Scales the bitmap down, keeping its aspect ratio, so that width × height is at most maxSize.
     * A bitmap already within it comes back as it is.
     */
    public static Bitmap reduceBitmapSize(Bitmap bitmap, int maxSize) {
        double ratio = Math.sqrt((double) bitmap.getWidth() * bitmap.getHeight() / maxSize);
        if (ratio <= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / ratio), (int) (bitmap.getHeight() / ratio), true);
    }
}
