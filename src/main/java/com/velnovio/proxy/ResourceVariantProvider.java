/*
 * Maps a resource id to a variant id for a given context; resolveBoardRes is a second name for the
 * board-theme lookup, so overriding getBoardThemeRes changes both.
 */
package com.velnovio.proxy;

import android.content.Context;

/**
 * Obtained via AppServices.getResourceVariantProvider, which returns null when none is registered.
 */
public interface ResourceVariantProvider {
    int getPressedRes(Context context, int resId);
    int getBoardThemeRes(Context context, int resId);

    // The board-theme variant of a resource, as the board views ask for it.
    default int resolveBoardRes(Context context, int resId) {
        return getBoardThemeRes(context, resId);
    }
}
