/*
 * Wraps the floating camera preview, exposing the TextureView the picture is drawn into and the
 * name label; it can inflate the view itself.
 */
package com.torch_pxx.res.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huomiao.ameeting.R;

/**
 * Binding of video_wall_view, the floating local camera picture with its name (hand-written).
 */
public class VideoWallViewBinding extends SimpleBinding {
    public final TextureView textureView;
    public final TextView tvName;

    public VideoWallViewBinding(View root) {
        super(root);
        textureView = root.findViewById(R.id.texture_view);
        tvName = root.findViewById(R.id.tv_name);
    }

    public static VideoWallViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The binding is built from the detached root, and addView follows only when asked; parent
        // must then be non-null.
        View root = inflater.inflate(R.layout.video_wall_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new VideoWallViewBinding(root);
    }
}
