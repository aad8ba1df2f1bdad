/*
 * Stand-in for PictureSelector's media types (see com.luck.picture.lib.PictureSelector).
 */
package com.luck.picture.lib.config;

public final class PictureMimeType {

    public static int ofAll() {
        return 0;
    }

    public static int ofImage() {
        return 1;
    }

    public static boolean isAcceptImageType(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }
}
