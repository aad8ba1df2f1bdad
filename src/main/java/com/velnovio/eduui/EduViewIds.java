/*
 * Holds two view item ids as integer constants for the eduui package.
 */
package com.velnovio.eduui;

public final class EduViewIds {
    public static final int itemIdFirst = 2131362687;
    public static final int itemIdSecond = 2131362689;
}
