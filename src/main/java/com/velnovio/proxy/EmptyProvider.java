package com.velnovio.proxy;

/**
 * Registered under TrackerProvider.
 */
public interface EmptyProvider extends TrackerProvider {
}
