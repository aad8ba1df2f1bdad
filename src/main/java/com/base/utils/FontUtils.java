/*
 * Gives the typeface that board text is drawn with. It is always the platform default,
 * Typeface.DEFAULT, whatever context is passed.
 */
package com.base.utils;

import android.content.Context;
import android.graphics.Typeface;

public class FontUtils {

    /**
     * The typeface board text is drawn in.
     */
    public static Typeface getTypeface(Context context) {
        return Typeface.DEFAULT;
    }
}
