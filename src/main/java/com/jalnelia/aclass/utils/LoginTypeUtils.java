package com.jalnelia.aclass.utils;

import com.velnovio.proxy.AppServices;

/**
 * The login type is the server environment the user logged in to ("server_id", 1 unless the login
 * screen changed it); the saved account of a login type is stored under its account key.
 */
public class LoginTypeUtils {
    private static final LoginTypeUtils INSTANCE = new LoginTypeUtils();

    public static LoginTypeUtils getInstance() {
        return INSTANCE;
    }

    public int getLoginType() {
        return AppServices.getKeyValueStore().getInt("server_id", 1);
    }

    /**
     * The key the login screen saves the account under for this login type.
     */
    public static int toLoginTypeCode(int loginType) {
        return AppServices.getCacheService().getAccountKey(loginType);
    }
}
