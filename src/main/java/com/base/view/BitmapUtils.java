/*
 * Measures bitmap memory with getAllocationByteCount, the size of the whole pixel buffer. When a
 * buffer is reused this can exceed the bytes of the current image.
 */
package com.base.view;

import android.graphics.Bitmap;

public class BitmapUtils {

    /**
     * Bytes the bitmap's pixels take; 0 for none.
     */
    public static int getByteCount(Bitmap bitmap) {
        return bitmap == null ? 0 : bitmap.getAllocationByteCount();
    }
}
