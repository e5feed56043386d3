/*
 * Decodes the whole file with default BitmapFactory options, so nothing is sampled down or scaled.
 */
package com.miui.zeus.utils.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    /**
     * The decoded file, or null.
     */
    public static Bitmap getBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
