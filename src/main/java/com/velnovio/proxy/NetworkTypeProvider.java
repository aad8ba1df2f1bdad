/*
 * Reports the current network type as an int code through one getter.
 */
package com.velnovio.proxy;

public interface NetworkTypeProvider {
    int getNetworkType();
}
