/*
 * Pairs a UserHeadView with its current CourseMember and installs the view's texture listener. The
 * ready callback may be set before or after the surface exists. onSurfaceTextureAvailable runs
 * whatever callback is set when a surface appears, so a callback can run again each time a new
 * surface becomes available. setOnReadyCallback(null) stops later runs.
 */
package com.jalnelia.aclass.view;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.velnovio.data_module.enitiy.CourseMember;

/**
 * A member's place on the head stage: the head view and the member shown in it. A ready callback
 * runs once the head's video surface is available (at once when it already is).
 */
public class UserHeadHolder {
    private final UserHeadView headView;
    private CourseMember member;
    private Runnable onReadyCallback;

    public UserHeadHolder(UserHeadView headView, CourseMember member) {
        this.headView = headView;
        this.member = member;
        headView.setTextureCallback(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                runReady();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning false tells TextureView not to release the SurfaceTexture itself,
                // leaving that to its user.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    public UserHeadView getHeadView() {
        return headView;
    }

    public CourseMember getMember() {
        return member;
    }

    public void bind(CourseMember member) {
        this.member = member;
        // The member is replaced too, so getMember and HeadStageLayout's getCourseMemberList see
        // the latest data.
        headView.bindCourseMember(member);
    }

    public void setOnReadyCallback(Runnable callback) {
        this.onReadyCallback = callback;
        if (callback != null && headView.isTextureAvailable()) {
            runReady();
        }
    }

    private void runReady() {
        // Read once into a local, so the callback that was checked is the one that runs.
        Runnable callback = onReadyCallback;
        if (callback != null) {
            callback.run();
        }
    }
}
