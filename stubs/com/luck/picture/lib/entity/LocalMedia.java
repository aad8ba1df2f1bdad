/*
 * Stand-in for PictureSelector's chosen file (see com.luck.picture.lib.PictureSelector).
 */
package com.luck.picture.lib.entity;

public class LocalMedia {
    /**
     * Only the path is kept; the library's LocalMedia also carries the mime type, the size and the
     * compressed path.
     */
    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
