package com.velnovio.impl;

import com.velnovio.proxy.AppInfoProvider;

/**
 * Each getter returns a ServerEnv value for the current environment, whatever the getter's name.
 */
public class UrlConfigImpl implements AppInfoProvider {
    @Override
    public String getAppName() {
        return ServerEnv.getApiBaseUrl();
    }

    @Override
    public String getChannel() {
        return ServerEnv.getHomepageBaseUrl();
    }

    @Override
    public void setEnvironment(int environment) {
        ServerEnv.setEnvironment(environment);
    }

    @Override
    public String getDeviceId() {
        return ServerEnv.getUploadBaseUrl();
    }

    @Override
    public String getToken() {
        return ServerEnv.getFilesysBaseUrl();
    }

    @Override
    public String getUserId() {
        return ServerEnv.getSensitiveWordsUrl();
    }

    @Override
    public String getRegion() {
        return ServerEnv.getPusherHost();
    }

    @Override
    public String getAppVersion() {
        // The four-letter text "null", not a null reference.
        return "null";
    }

    @Override
    public String getSignature() {
        return "3";
    }
}
