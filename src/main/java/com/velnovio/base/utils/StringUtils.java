/*
 * Float to short display text; DecimalFormat uses the default locale, so the separator may be a
 * comma.
 */
package com.velnovio.base.utils;

import java.text.DecimalFormat;

public class StringUtils {

    /**
     * Two decimals at most: 3.14159 gives "3.14", 2.0 gives "2".
     */
    public static String toDecimalFormat(float value) {
        return new DecimalFormat("0.##").format(value);
    }
}
