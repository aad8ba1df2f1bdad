package com.velnovio.proxy;

import android.content.Context;

/**
 * getEnvLabel(true) supplies the current-environment text shown at the top of EnvSwitchPopup.
 */
public interface AppHost {

    Context getContext();
    String getEnvLabel(boolean withDot);
    void reset();

    void openActivity(Class cls);


    void relaunch();

    String getPackageName();

    String getDeviceName();

    String getChannelId();

    String appVersionName(boolean format);

    // Starts what may only run once the user has agreed to the privacy terms.
    void initialize();

    void exitApp();

    String getHostInfo(boolean withScheme);
}
