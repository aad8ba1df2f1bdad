/*
 * Sorts file names into classroom categories, using the type that FileTypeUtils reads from each
 * name. getIcon picks a list icon from that type, and getCloudFileKind turns it into the kind
 * codes 3, 4 and 5.
 */
package com.base.utils;

import android.content.Context;

import com.velnovio.data_module.enitiy.CloudDiverFile;

/**
 * What a cloud file is for the classroom, by its name's extension: 3 a document the board opens
 * (pdf, word, presentation), 4 a picture, 5 a type the board can't show.
 */
public class IconResolver {

    /**
     * The icon of a courseware file in the page list: a picture or a document.
     */
    public static int getIcon(String name) {
        // Only type 1 gets the gallery icon. Every other type gets the agenda icon, including
        // types the board can't show.
        return FileTypeUtils.getFileType(name) == 1
                ? android.R.drawable.ic_menu_gallery : android.R.drawable.ic_menu_agenda;
    }

    public static int getCloudFileKind(CloudDiverFile file, Context context) {
        // Worked through: type 1 gives 4, types 2, 3 and 4 all give 3, and any other type falls
        // through to 5.
        switch (FileTypeUtils.getFileType(file.getName())) {
            case 1:
                return 4;
            case 2:
            case 3:
            case 4:
                return 3;
            default:
                return 5;
        }
    }
}
