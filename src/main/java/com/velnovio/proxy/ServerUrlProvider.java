/*
 * Hands out base URLs, a host, the app version and a signature as strings, plus one setter taking
 * an int environment.
 */
package com.velnovio.proxy;

/**
 * Obtained via AppServices.getServerUrlProvider, which returns null if nothing is registered.
 */
public interface ServerUrlProvider {
    String getApiBaseUrl();
    String getFilesysBaseUrl();
    String getSensitiveWordsUrl();
    String getPusherHost();
    String getAppVersion();
    String getHomepageBaseUrl();
    void setEnvironment(int env);
    String getUploadBaseUrl();
    String getSignature();
}
