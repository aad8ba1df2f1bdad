/*
 * Shows gift icons over classroom views: a standing gift centred in the content layout and a short
 * pop centred over the courseware. Both come from newGiftView, a platform star image with an
 * endless scale pulse. showGift keeps at most one standing gift in giftView, so clearGift must get
 * the same contentLayout the gift was added to. onUserGetGift keeps no reference, and each pop
 * removes itself after POP_MS. In replay mode both entry points return at once.
 */
package com.jalnelia.aclass.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.common.entity.protomsg.CwUserGetGiftMsg;
import com.jalnelia.rtc.youke.VideoLog;

/**
 * Gifts in the classroom: a gift the teacher puts up (KV 0x09000000 / 0x0A000000) shows over the
 * content until it is cleared, and a gift a member gets (message 13) pops up over the courseware
 * for a moment. Nothing shows in replay.
 */
public class GiftManager {
    private static final String TAG = "GiftManager";
    /**
     * How long a pop from onUserGetGift stays on screen: 2000 ms, two seconds.
     */
    private static final long POP_MS = 2000;
    private final Activity activity;
    private final boolean replay;
    private ImageView giftView;

    public GiftManager(Activity activity, int uid, String nickName, String courseId, boolean replay) {
        this.activity = activity;
        this.replay = replay;
    }

    private ImageView newGiftView() {
        ImageView view = new ImageView(activity);
        view.setImageResource(android.R.drawable.star_big_on);
        // Scales from 1x to 1.3x around the view's centre (0.5 of its own width and height). With
        // REVERSE and INFINITE below, it swings out and back every 500 ms until clearAnimation is
        // called.
        ScaleAnimation pulse = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(500);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        view.setAnimation(pulse);
        return view;
    }

    public void showGift(int keyId, byte[] content, HeadStageLayout headStage, FrameLayout contentLayout) {
        if (replay) {
            return;
        }
        VideoLog.logInfo(TAG, "gift " + keyId + ": " + new String(content));
        // Removing the previous gift first keeps giftView the only standing gift, so the old view
        // is not left in the layout with nothing pointing at it.
        clearGift(headStage, contentLayout);
        giftView = newGiftView();
        contentLayout.addView(giftView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void clearGift(HeadStageLayout headStage, FrameLayout contentLayout) {
        if (giftView != null) {
            giftView.clearAnimation();
            contentLayout.removeView(giftView);
            giftView = null;
        }
    }

    public void onUserGetGift(CwUserGetGiftMsg msg, HeadStageLayout headStage, CourseWareView courseWare) {
        if (replay || courseWare == null) {
            return;
        }
        View pop = newGiftView();
        courseWare.addView(pop, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The lambda captures this pop and courseWare, so overlapping pops each remove themselves
        // independently after POP_MS.
        courseWare.postDelayed(() -> {
            pop.clearAnimation();
            courseWare.removeView(pop);
        }, POP_MS);
    }
}
