/*
 * Stand-in for the callback contract of the native long link to the backend (not served
 * anywhere).
 */
package com.reliable;

public interface OnReliableListener {
    void onConnectNotify(int errorCode);

    void onDisconnectNotify();

    void onReconnectNotify(int errorCode);

    void onError(int errorCode);

    void onMessage(int msgId, byte[] message);

    /**
     * The status body the link reports with its heartbeat.
     */
    byte[] getStatusData();
}
