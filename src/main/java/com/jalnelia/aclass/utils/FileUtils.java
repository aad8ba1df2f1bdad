package com.jalnelia.aclass.utils;

import com.base.common.utils.FileManager;
import com.jalnelia.aclass.YKApplication;

/**
 * File names and the app's directories for the file services.
 */
public class FileUtils {

    /**
     * The courseware's local file name, as FileManager builds it from its link and name.
     */
    public static String changeFileName(String realUrl, String cwName, boolean withPreX) {
        return FileManager.buildFileName(realUrl, cwName, withPreX, YKApplication.the());
    }

    public static String getShareDirPath() {
        return FileManager.getSharePath();
    }

    public static String getRootPath() {
        return FileManager.getAppExternalPath();
    }
}
