/*
 * Stand-in for the media picker PictureSelector (com.luck.picture.lib, 2.x API; the served
 * io.github.lucksiege versions have another API). The library shows its own gallery; this stand-in
 * opens the system's content picker for the chosen media type through the activity's result
 * registry, and reads the chosen files back from the result Intent (its data or clip data).
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public static PictureSelector create(Fragment fragment) {
        // Only the fragment's activity is kept, and the picker is launched from that activity's
        // result registry; the library starts it from the fragment itself.
        return new PictureSelector(fragment.requireActivity());
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, mimeType);
    }

    /**
     * The chosen files in the order chosen; a file: uri gives its path, any other uri its text.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                result.add(toMedia(clip.getItemAt(i).getUri()));
            }
        } else if (data.getData() != null) {
            result.add(toMedia(data.getData()));
        }
        return result;
    }

    private static LocalMedia toMedia(Uri uri) {
        return new LocalMedia("file".equals(uri.getScheme()) ? uri.getPath() : uri.toString());
    }
}
