package com.jalnelia.aclass.utils;

import android.content.Context;

import com.jalnelia.rtc.NetHelper;

/**
 * The current network, as NetHelper reads it.
 */
public class NetUtils {

    /**
     * ConnectivityManager.TYPE_MOBILE, TYPE_WIFI or another TYPE_ of the connected network, or -1
     * when none is connected.
     */
    public static int getNetworkType(Context context) {
        return NetHelper.currentNetwork(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return getNetworkType(context) != -1;
    }
}
