package com.velnovio.proxy;

public interface AppName {
    String getAppName();

    // The app's folder name on external storage.
    default String dirName() {
        return getAppName();
    }
}
