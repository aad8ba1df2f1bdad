/*
 * Classifies file names by their last extension, compared without regard to case.
 */
package com.base.utils;

import java.util.Locale;

/**
 * File types by name extension: 1 picture, 2 pdf, 3 word, 4 presentation, 5 audio, 6 video,
 * 7 web page, 9 whiteboard document (.wd), 0 anything else.
 */
public class FileTypeUtils {

    public static String getExtension(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        // Lowercased with Locale.ROOT so the device language cannot change letters: "a.PDF" gives
        // "pdf", "a.tar.gz" gives "gz", and "README" gives "".
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public static int getFileType(String name) {
        // getExtension never returns null, so this String switch cannot throw; no extension, or an
        // unlisted one, falls through to 0.
        switch (getExtension(name)) {
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
                return 1;
            case "pdf":
                return 2;
            case "doc":
            case "docx":
                return 3;
            case "ppt":
            case "pptx":
                return 4;
            case "mp3":
            case "wav":
            case "aac":
            case "m4a":
                return 5;
            case "mp4":
            case "mov":
            case "avi":
                return 6;
            case "htm":
            case "html":
                return 7;
            case "wd":
                return 9;
            default:
                return 0;
        }
    }

    /**
     * The name without its extension.
     */
    public static String getDisplayName(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        // dot <= 0 keeps whole a name whose only dot is its first character: ".wd" stays ".wd",
        // while "notes.wd" becomes "notes".
        return dot <= 0 ? name : name.substring(0, dot);
    }
}
