package com.velnovio.proxy;

/**
 * Obtained via AppServices.getAppService, which returns null if nothing is registered.
 */
public interface AppInfoProvider {
    String getAppName();
    String getToken();
    String getUserId();
    String getRegion();
    String getAppVersion();
    String getChannel();
    void setEnvironment(int env);
    String getDeviceId();
    String getSignature();
}
