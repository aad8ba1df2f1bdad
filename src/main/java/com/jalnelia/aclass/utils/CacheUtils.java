package com.jalnelia.aclass.utils;

import com.jalnelia.aclass.YKApplication;

/**
 * One cached string kept in the app's settings.
 */
public class CacheUtils {
    private static final String KEY_CACHE = "cache";

    public static String getCache() {
        String cache = YKApplication.the().getString(KEY_CACHE);
        return cache == null ? "" : cache;
    }

    public static void setCache(String cache) {
        YKApplication.the().putString(KEY_CACHE, cache);
    }

    /**
     * Told when the settings have been cleared; both calls do nothing unless overridden.
     */
    public interface Listener {
        default void onCleared() {
        }

        default void onFailed(Exception e) {
        }
    }
}
