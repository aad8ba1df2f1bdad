package com.jalnelia.aclass.utils;

import com.jalnelia.aclass.YKApplication;

import java.io.File;

/**
 * Size of what "clear cache" removes: the app's cache dir and the downloaded courseware.
 * calculate() measures it, getCacheSize() gives the last measure.
 */
public class CacheSizeUtils {
    private static volatile long cacheSize;

    public static void calculate() {
        cacheSize = sizeOf(YKApplication.getInstance().getCacheDir()) + sizeOf(new File(FileDirs.getCwDir()));
    }

    public static long getCacheSize() {
        return cacheSize;
    }

    /**
     * Empties the app's cache dir, then measures again.
     */
    public static void clearCache() {
        File[] files = YKApplication.getInstance().getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
        calculate();
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        file.delete();
    }
}
