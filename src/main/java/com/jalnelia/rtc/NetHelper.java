/*
 * Reads the active network's type from ConnectivityManager; -1 stands for no network, the value
 * that NetTypes.typeOf maps to 0.
 */
package com.jalnelia.rtc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's current connection as ConnectivityManager names it.
 */
public class NetHelper {

    /**
     * The active network's ConnectivityManager type (TYPE_WIFI, TYPE_MOBILE, ...), -1 without a
     * connected network or a context.
     */
    public static int currentNetwork(Context context) {
        if (context == null) {
            return -1;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that is active but not yet connected also gives -1.
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
