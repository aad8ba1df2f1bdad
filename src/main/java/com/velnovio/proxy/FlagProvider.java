package com.velnovio.proxy;

/**
 * Obtained via AppServices.getFlagService, which returns null when none is registered.
 */
public interface FlagProvider {
    boolean isEnabled();
    boolean isVisible();
    void setEnabled(boolean enabled);
}
