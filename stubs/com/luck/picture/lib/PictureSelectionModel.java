/*
 * Stand-in for PictureSelector's selection options (see PictureSelector): the media type and the
 * number of files to choose reach the system picker; the other options are taken and not used.
 */
package com.luck.picture.lib;

import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.luck.picture.lib.config.PictureMimeType;

import java.util.concurrent.atomic.AtomicInteger;

public final class PictureSelectionModel {
    private static final AtomicInteger nextKey = new AtomicInteger();
    private final PictureSelector selector;
    private final int mimeType;
    private int maxSelectNum = 9;

    PictureSelectionModel(PictureSelector selector, int mimeType) {
        this.selector = selector;
        this.mimeType = mimeType;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        return this;
    }

    public PictureSelectionModel scaleEnabled(boolean scaleEnabled) {
        return this;
    }

    public PictureSelectionModel isGif(boolean isGif) {
        return this;
    }

    public void forResult(ActivityResultCallback<ActivityResult> callback) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Every type but ofImage opens the picker for any kind of file, while PictureSelector's
        // ofAll gallery lists only images and videos.
        intent.setType(mimeType == PictureMimeType.ofImage() ? "image/*" : "*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Only single or multiple choice reaches the system picker, with no upper count, whereas
        // PictureSelector stops the selection at maxSelectNum.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectNum > 1);
        ActivityResultLauncher<Intent>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = ((ComponentActivity) selector.activity).getActivityResultRegistry().register(
                "picture_selector_" + nextKey.incrementAndGet(), new ActivityResultContracts.StartActivityForResult(), result -> {
                    launcher[0].unregister();
                    if (callback != null) {
                        callback.onActivityResult(result);
                    }
                });
        launcher[0].launch(intent);
    }
}
