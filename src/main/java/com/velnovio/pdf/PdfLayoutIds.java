/*
 * Holds one layout resource id as a constant that is assigned in a static initializer.
 */
package com.velnovio.pdf;

public final class PdfLayoutIds {
    public static final int layoutId;

    static {
        layoutId = 2131558645;
    }
}
