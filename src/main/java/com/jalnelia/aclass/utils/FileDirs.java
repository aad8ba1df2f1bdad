package com.jalnelia.aclass.utils;

import android.content.Context;
import android.os.StatFs;

import com.jalnelia.aclass.YKApplication;

import java.io.File;

/**
 * The app's directories, all under its external files dir (the internal files dir when there is
 * no external storage), and the free space left there.
 */
public class FileDirs {

    public static String getRootDir() {
        Context context = YKApplication.getInstance();
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        return root.getAbsolutePath();
    }

    private static String dir(String name) {
        File dir = new File(getRootDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Downloaded courseware.
     */
    public static String getCwDir() {
        return dir("courseware");
    }

    /**
     * The camera's avatar photo.
     */
    public static String getAvatarDir() {
        return dir("avatar");
    }

    /**
     * Where the crop app writes the cropped avatar.
     */
    public static String getCropImagePath() {
        return getAvatarDir() + "/crop.jpg";
    }

    public static void createDirs() {
        getAvatarDir();
        getCwDir();
    }

    /**
     * A size for display, e.g. 0 B, 12.3 KB, 4.5 MB, 1.2 GB.
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(java.util.Locale.US, "%.1f %s", value, units[unit]);
    }

    /**
     * Free space of the app's storage in MB.
     */
    public static long getFreeSpaceMb() {
        StatFs statFs = new StatFs(getRootDir());
        return statFs.getAvailableBytes() / (1024 * 1024);
    }
}
