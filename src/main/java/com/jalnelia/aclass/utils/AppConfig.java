package com.jalnelia.aclass.utils;

import com.jalnelia.aclass.YKApplication;

/**
 * The app's version text, H5 page addresses and the saved settings.
 */
public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();
    /**
     * The settings the mine tab saves (eye care, brush strokes).
     */
    private static final String[] SETTINGS = {"eye_protect", "bi_feng"};

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The installed version, "V1.2.3" when formatted.
     */
    public String getVersionText(boolean format) {
        return YKInstance.instance().getAppVersionName(format);
    }

    /**
     * An agreement page's address as the H5 page opens it.
     */
    public String buildH5Url(String url) {
        return YKInstance.instance().getAgreementUrl(url);
    }

    /**
     * Puts the saved settings back to their defaults.
     */
    public void clearSettings(CacheUtils.Listener listener) {
        try {
            for (String key : SETTINGS) {
                YKApplication.the().putBoolean(key, false);
            }
        } catch (Exception e) {
            listener.onFailed(e);
            return;
        }
        listener.onCleared();
    }
}
