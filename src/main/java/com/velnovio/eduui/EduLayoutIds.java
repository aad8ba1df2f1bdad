/*
 * Holds three layout resource ids as integer constants for the eduui package.
 */
package com.velnovio.eduui;

public final class EduLayoutIds {
    public static final int layoutFirst = 2131558558;
    public static final int layoutSecond = 2131558559;
    public static final int layoutThird = 2131558565;
}
