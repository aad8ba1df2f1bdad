package com.jalnelia.aclass.utils;

import com.base.common.utils.FileManager;
import com.base.utils.FileTypeUtils;

/**
 * File names and the app's directories for the file services.
 */
public class FileUtils {

    /**
     * The courseware's name with the extension of the file behind realUrl; with withPreX, the url's
     * path before the file name goes in front.
     */
    public static String changeFileName(String realUrl, String cwName, boolean withPreX) {
        String extension = FileTypeUtils.getExtension(realUrl);
        String name = FileTypeUtils.getDisplayName(cwName) + (extension.isEmpty() ? "" : "." + extension);
        int slash = realUrl.lastIndexOf('/');
        return withPreX && slash >= 0 ? realUrl.substring(0, slash + 1) + name : name;
    }

    public static String getShareDirPath() {
        return FileManager.getSharePath();
    }

    public static String getRootPath() {
        return FileManager.getAppExternalPath();
    }
}
