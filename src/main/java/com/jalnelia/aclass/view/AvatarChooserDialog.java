/*
 * The constructor inflates the chooser layout and makes cancel dismiss the dialog. The camera and
 * album rows do nothing until their setters give them listeners, and nothing here dismisses the
 * dialog after those clicks.
 */
package com.jalnelia.aclass.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.huomiao.ameeting.R;

/**
 * Asks where a new avatar comes from: the camera or the album.
 */
public class AvatarChooserDialog extends Dialog {

    public AvatarChooserDialog(Activity activity) {
        super(activity, R.style.CommonDialog);
        setContentView(R.layout.dialog_avatar_chooser);
        findViewById(R.id.avatar_cancel).setOnClickListener(v -> dismiss());
    }

    public void setOnCameraClickListener(View.OnClickListener listener) {
        findViewById(R.id.avatar_camera).setOnClickListener(listener);
    }

    public void setOnAlbumClickListener(View.OnClickListener listener) {
        findViewById(R.id.avatar_album).setOnClickListener(listener);
    }
}
