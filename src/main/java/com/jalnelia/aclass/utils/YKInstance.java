package com.jalnelia.aclass.utils;

import com.velnovio.impl.ServerEnv;

/**
 * The app's current settings as the screens ask for them.
 */
public class YKInstance {
    private static final YKInstance INSTANCE = new YKInstance();

    public static YKInstance instance() {
        return INSTANCE;
    }

    /**
     * The server environment: 2 is the test ("rd") servers, anything else production.
     */
    public int getEnvType() {
        return ServerEnv.getEnvironment();
    }
}
