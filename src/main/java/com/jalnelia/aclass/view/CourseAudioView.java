/*
 * Keeps the player's controller on screen at all times: a show timeout of 0 turns off auto-hide,
 * and touches no longer toggle the controller, so an audio page always shows its controls.
 */
package com.jalnelia.aclass.view;

import android.content.Context;

import com.common.entity.protomsg.CwPageMetaMsg;

/**
 * An audio courseware page: the player's controls without a picture.
 */
public class CourseAudioView extends CourseExoPlayerView {

    public CourseAudioView(Context context, CwPageMetaMsg meta, int boardType) {
        super(context, meta, boardType);
        playerView.setControllerShowTimeoutMs(0);
        playerView.setControllerHideOnTouch(false);
    }
}
