/*
 * FlagProvider whose isEnabled reports whether the host context's screen size class is large or
 * bigger. setEnabled changes only the value isVisible returns, not isEnabled.
 */
package com.velnovio.impl;

import android.content.res.Configuration;

import com.velnovio.proxy.AppServices;
import com.velnovio.proxy.FlagProvider;

public class ScreenConfigImpl implements FlagProvider {

    private boolean enabled = true;

    public static boolean isLargeScreen() {
        // Masks screenLayout to its size bits and compares them with LARGE, so both large and
        // xlarge screens count.
        return (AppServices.getHostInfoService().getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public boolean isEnabled() {
        return isLargeScreen();
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isVisible() {
        return enabled;
    }
}
