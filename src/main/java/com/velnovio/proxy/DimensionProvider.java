package com.velnovio.proxy;

import android.content.Context;

/**
 * Obtained via AppServices.getLinkService, which returns null when none is registered.
 */
public interface DimensionProvider {
    int dpToPx(Context context, int dp);
    int pxToDp(Context context, int px);
}
