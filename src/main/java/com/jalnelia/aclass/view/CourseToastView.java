/*
 * Holds two child views: a top-centred vertical stack of toast lines and a bottom-start countdown
 * text. Each toast adds a styled TextView to the stack and posts its own removal, so several
 * notices can show at once and drop away in order of arrival. The countdown runs on one
 * CountDownTimer, which each new showCountdown replaces. Its margins and padding are set from
 * outside.
 */
package com.jalnelia.aclass.view;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huomiao.ameeting.R;
import com.velnovio.data_module.enitiy.CourseMember;

/**
 * The classroom's notices: short lines about members (joined, left, switched away, raised a hand,
 * praised), each shown for three seconds, and the countdown to the end of the class near the
 * board's bottom corner.
 */
public class CourseToastView extends FrameLayout {
    private static final long TOAST_MS = 3000;
    private final LinearLayout toasts;
    private final TextView countdownView;
    private CountDownTimer countDownTimer;

    public CourseToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        toasts = new LinearLayout(context);
        toasts.setOrientation(LinearLayout.VERTICAL);
        addView(toasts, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        countdownView = new TextView(context);
        countdownView.setVisibility(GONE);
        addView(countdownView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM));
    }

    private void showToast(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(getResources().getColor(R.color.views_toast_bg));
        // 6 dp vertical and 12 dp horizontal padding scaled by density: density 2 gives 12 and 24
        // px.
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        view.setPadding(padding * 2, padding, padding * 2, padding);
        toasts.addView(view);
        // Each line removes itself 3000 ms after it was added, independent of the other lines.
        postDelayed(() -> toasts.removeView(view), TOAST_MS);
    }

    /**
     * cutScreen true: the member switched away from the classroom; false: the member raised a hand.
     */
    public void showUserState(CourseMember member, Boolean cutScreen) {
        // A null cutScreen counts as false and shows the hand-up text.
        showToast(getResources().getString(Boolean.TRUE.equals(cutScreen) ? R.string.views_toast_cut_screen : R.string.views_toast_hand_up,
                member.getNickName()));
    }

    public void showEnterLeave(CourseMember member, boolean enter) {
        showToast(getResources().getString(enter ? R.string.views_toast_enter : R.string.views_toast_leave, member.getNickName()));
    }

    public void showPraise(CourseMember member) {
        showToast(getResources().getString(R.string.views_toast_praise, member.getNickName()));
    }

    /**
     * Counts down the countDown seconds left in the class; the text is dark on the white
     * board (theme 0) and light on the black board.
     */
    public void showCountdown(long countDown, int boardTheme) {
        if (countDownTimer != null) {
            // Cancelling the old timer keeps two timers from writing the same text.
            countDownTimer.cancel();
        }
        countdownView.setTextColor(boardTheme == 0 ? getResources().getColor(R.color.views_text) : Color.WHITE);
        countdownView.setVisibility(VISIBLE);
        // Ticks every second over countDown seconds. A countDown of zero or less gives an empty
        // run that ends at once.
        countDownTimer = new CountDownTimer(countDown * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds, rounded down: 65400 ms left gives 65, passed to the string as 1
                // minute and 5 seconds.
                long seconds = millisUntilFinished / 1000;
                countdownView.setText(getResources().getString(R.string.views_class_countdown, seconds / 60, seconds % 60));
            }

            @Override
            public void onFinish() {
                // The view hides at the end; the finished timer stays in the field until the next
                // showCountdown cancels it.
                countdownView.setVisibility(GONE);
            }
        }.start();
    }

    public void setCourseCountdownLayout(int padding) {
        // Only left and right padding are set; top and bottom become 0.
        countdownView.setPadding(padding, 0, padding, 0);
    }

    /**
     * x from the left edge, y from the bottom edge.
     */
    public void setCountdownPosition(int x, int y) {
        // The cast holds because the view was added with FrameLayout params in the constructor.
        LayoutParams params = (LayoutParams) countdownView.getLayoutParams();
        params.leftMargin = x;
        params.bottomMargin = y;
        countdownView.setLayoutParams(params);
    }
}
