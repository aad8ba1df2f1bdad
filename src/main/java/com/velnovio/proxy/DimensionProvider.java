package com.velnovio.proxy;

import android.content.Context;

/**
 * Obtained via AppServices.getLinkService, which returns null when none is registered.
 */
public interface DimensionProvider {
    int dpToPx(Context context, int dp);
    int pxToDp(Context context, int px);

    // The board-theme variant of a resource, as the board views ask for it.
    default int resolveBoardRes(Context context, int resId) {
        return pxToDp(context, resId);
    }
}
