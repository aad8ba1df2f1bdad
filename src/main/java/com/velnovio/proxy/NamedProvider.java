package com.velnovio.proxy;

/**
 * Obtained via getPrefService. newStorageProvider builds a separate, unregistered
 * ThirdPartyKeysImpl.
 */
public interface NamedProvider {
    String getTitle();
    String getSubtitle();
}
