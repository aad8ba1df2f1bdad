/*
 * A process-wide singleton, plus one static helper, that answers settings questions from the
 * application context: the server environment, localized resource ids, the version name and
 * version-tagged agreement URLs. getAgreementUrl builds on getAppVersionName, and everything reads
 * YKApplication.the() at call time.
 */
package com.jalnelia.aclass.utils;

import android.content.Context;

import com.jalnelia.aclass.YKApplication;
import com.velnovio.base.utils.AppUtils;
import com.velnovio.impl.ServerEnv;

import java.util.Locale;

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

    /**
     * The variant "<entry>_<language>" of a resource for the device's language, if the app has
     * one, else the resource itself.
     */
    public static int resolveLocaleRes(int resId) {
        Context context = YKApplication.the();
        // For example, a string entry tips on a device set to French leads to a lookup of tips_fr
        // with the same resource type.
        String name = context.getResources().getResourceEntryName(resId) + "_" + Locale.getDefault().getLanguage();
        int localized = context.getResources().getIdentifier(name, context.getResources().getResourceTypeName(resId), context.getPackageName());
        // getIdentifier returns 0 when no such resource exists, and then the original resId is
        // used.
        return localized != 0 ? localized : resId;
    }

    /**
     * The installed version name; formatted for display as "V1.2.3".
     */
    public String getAppVersionName(boolean format) {
        String name = AppUtils.getPackageInfo(YKApplication.the()).versionName;
        return format ? "V" + name : name;
    }

    /**
     * An agreement page's address as the H5 page opens it: tagged with the app version, so a new
     * version doesn't read an old cached page.
     */
    public String getAgreementUrl(String url) {
        // Appends with & when the URL already has a query: a.html?x=1 becomes
        // a.html?x=1&version=1.2.3, while a.html becomes a.html?version=1.2.3.
        return url + (url.contains("?") ? "&" : "?") + "version=" + getAppVersionName(false);
    }
}
