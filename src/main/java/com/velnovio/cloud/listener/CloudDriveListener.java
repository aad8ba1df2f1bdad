/*
 * A callback pair that the host implements; neither call carries data, only the request itself.
 */
package com.velnovio.cloud.listener;

/**
 * The cloud page asks its host to hide or show the main tab bar.
 */
public interface CloudDriveListener {
    void onHideTabBar();

    void onShowTabBar();
}
