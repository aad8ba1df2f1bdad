/*
 * Two string getters returning keys an implementation supplies for third-party services.
 */
package com.velnovio.proxy;

/**
 * Obtained via getThirdPartyKeys. newThirdPartyKeys builds a separate, unregistered
 * ThirdPartyKeysImpl.
 */
public interface ThirdPartyKeys {
    String getAppKey();
    String getWechatAppId();
}
