/*
 * Holds the color resource id that BaseActivity uses to tint its eye-protection overlay.
 */
package com.velnovio.framework;

public final class EyeProtectRes {
    public static final int color = 0x7f060335;
}
