package com.velnovio.data_module.api;

/**
 * Network type, course and version of the running app, for request headers and event reports.
 */
public interface AppInfoProvider {
    String getNetType();

    String getCourseId();

    int getHeadCount();

    Integer getVersionCode();

    String getAppVersion();
}
