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


    void release();

    String getStatus();

    String getDeviceName();
}
