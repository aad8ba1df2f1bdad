package com.jalnelia.aclass.utils;

import android.content.Context;

import com.base.common.utils.FileManager;
import com.jalnelia.aclass.YKApplication;

import java.io.File;

/**
 * The app's directories, all under its external files dir (the internal files dir when there is
 * no external storage), and the free space of the external storage.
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

    /**
     * The app's daily logs (the log paths are FileManager's, under the internal files dir; each
     * ends with a separator).
     */
    public static String getLogDir() {
        return mkdirs(FileManager.getLogDirPath(YKApplication.getInstance()));
    }

    /**
     * One log per course, course_<course>_<n>.txt.
     */
    public static String getCourseLogDir() {
        return mkdirs(FileManager.getCourseLogPath(YKApplication.getInstance()));
    }

    /**
     * Crash reports.
     */
    public static String getCrashLogDir() {
        return mkdirs(FileManager.getCrashPath(YKApplication.getInstance()));
    }

    private static String mkdirs(String path) {
        new File(path).mkdirs();
        return path;
    }

    /**
     * Copies the app's assets, folders and all, to the "assets" dir under the root dir (the
     * about page's hidden trigger). A file that cannot be copied is skipped.
     */
    public static void copyAssets() {
        copyAssets(YKApplication.getInstance().getAssets(), "", new File(getRootDir(), "assets"));
    }

    private static void copyAssets(android.content.res.AssetManager assets, String path, File target) {
        String[] children;
        try {
            children = assets.list(path);
        } catch (java.io.IOException e) {
            return;
        }
        if (children == null || children.length == 0) {
            target.getParentFile().mkdirs();
            try (java.io.InputStream in = assets.open(path);
                 java.io.OutputStream out = new java.io.FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } catch (java.io.IOException e) {
                // skipped
            }
            return;
        }
        for (String child : children) {
            copyAssets(assets, path.isEmpty() ? child : path + "/" + child, new File(target, child));
        }
    }

    public static void createDirs() {
        getAvatarDir();
        getCwDir();
    }

    /**
     * A size for display in MB (FileManager's), e.g. 0MB, 4.5MB.
     */
    public static String formatSize(long size) {
        return FileManager.formatSize(size);
    }

    /**
     * Free space of the external storage in MB (FileManager's; 0 when it is not mounted).
     */
    public static long getFreeSpaceMb() {
        return FileManager.getAvailableStorageBytes(YKApplication.getInstance()) / (1024 * 1024);
    }
}
