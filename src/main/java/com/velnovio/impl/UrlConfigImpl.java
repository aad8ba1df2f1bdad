/*
 * Exposes ServerEnv's static addresses and environment switch through the ServerUrlProvider
 * interface. setEnvironment here changes what every ServerEnv getter returns for the whole
 * process. getAppVersion and getSignature return fixed strings and do not consult ServerEnv.
 */
package com.velnovio.impl;

import com.velnovio.proxy.ServerUrlProvider;

/**
 * Each getter returns a ServerEnv value for the current environment.
 */
public class UrlConfigImpl implements ServerUrlProvider {
    @Override
    public String getApiBaseUrl() {
        return ServerEnv.getApiBaseUrl();
    }

    @Override
    public String getHomepageBaseUrl() {
        return ServerEnv.getHomepageBaseUrl();
    }

    @Override
    public void setEnvironment(int environment) {
        ServerEnv.setEnvironment(environment);
    }

    @Override
    public String getUploadBaseUrl() {
        return ServerEnv.getUploadBaseUrl();
    }

    @Override
    public String getFilesysBaseUrl() {
        return ServerEnv.getFilesysBaseUrl();
    }

    @Override
    public String getSensitiveWordsUrl() {
        return ServerEnv.getSensitiveWordsUrl();
    }

    @Override
    public String getPusherHost() {
        return ServerEnv.getPusherHost();
    }

    @Override
    public String getAppVersion() {
        return "null";
    }

    @Override
    public String getSignature() {
        return "3";
    }
}
