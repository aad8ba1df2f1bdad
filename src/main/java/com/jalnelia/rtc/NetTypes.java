/*
 * Maps a ConnectivityManager type, or NetHelper's -1, to the network kind the server expects.
 */
package com.jalnelia.rtc;

import android.net.ConnectivityManager;

/**
 * The network kinds the server's headers carry: 0 none, 1 wifi, 2 mobile, 3 ethernet, 4 other.
 */
public class NetTypes {

    public static int typeOf(int connectivityType) {
        switch (connectivityType) {
            case -1:
                return 0;
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            case ConnectivityManager.TYPE_MOBILE:
                return 2;
            case ConnectivityManager.TYPE_ETHERNET:
                return 3;
            default:
                // Any other type, such as TYPE_BLUETOOTH or TYPE_VPN, gives 4.
                return 4;
        }
    }
}
