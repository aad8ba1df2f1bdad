/*
 * Supplies a fixed application name through the AppName interface.
 */
package com.velnovio.impl;

import com.velnovio.proxy.AppName;

public class AppNameImpl implements AppName {
    @Override
    public String getAppName() {
        return "acme";
    }
}
