/*
 * Updates the replay bar from replay callbacks. init sets the title, reports event 10051 and
 * resets the bar. After that, onReplayState, onReplayStatus, onProgress and onReplayEnd each
 * rewrite the state text, and onProgress and onReplayEnd also move the bar. reportLeave sends
 * event 10052, and release drops the sdk reference.
 */
package com.jalnelia.aclass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.huomiao.ameeting.R;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.rtc.youke.WenbaYoukeSdk;
import com.velnovio.data_module.enitiy.ConnectCourse;
import com.velnovio.data_module.utils.EventTool;

/**
 * The replay bar: the course name, the state of the replay (loading, playing, paused, ended),
 * the played time and the progress.
 */
public class ReplayLayout extends FrameLayout {
    private final TextView titleView;
    private final TextView stateView;
    private final TextView timeView;
    private final SeekBar progressBar;
    private WenbaYoukeSdk sdk;

    public ReplayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_replay_layout, this, true);
        titleView = findViewById(R.id.replay_title);
        stateView = findViewById(R.id.replay_state);
        timeView = findViewById(R.id.replay_time);
        progressBar = findViewById(R.id.replay_progress);
        progressBar.setMax(100);
        // Disabled so the user cannot drag it. Progress only comes from onProgress (0 to 100) and
        // onReplayEnd (100).
        progressBar.setEnabled(false);
    }

    public void init(WenbaYoukeSdk sdk, ConnectCourse connectCourse) {
        this.sdk = sdk;
        // connectCourse must carry course info with base info, since the name is read through
        // both.
        titleView.setText(connectCourse.getCourseInfo().getBaseInfo().getCourseName());
        EventTool.Companion.getInstance().reportEvent(10051, CourseSession.getSelfUid());
        reset();
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void reset() {
        progressBar.setProgress(0);
        timeView.setText(formatTime(0));
        stateView.setText(R.string.views_replay_loading);
    }

    /**
     * 1 playing, anything else paused.
     */
    public void onReplayState(int state) {
        stateView.setText(state == 1 ? R.string.views_replay_playing : R.string.views_replay_paused);
    }

    /**
     * 0 opened; anything else failed to open.
     */
    public void onReplayStatus(int status) {
        // Status 0 leaves the text as it is, so the loading text stays until a state or progress
        // arrives.
        if (status != 0) {
            stateView.setText(R.string.views_replay_failed);
        }
    }

    public void onReplayEnd() {
        progressBar.setProgress(100);
        stateView.setText(R.string.views_replay_ended);
    }

    /**
     * progress in percent (-1 while loading), time in milliseconds.
     */
    public void onProgress(int progress, long time) {
        if (progress < 0) {
            stateView.setText(R.string.views_replay_loading);
            // A loading tick leaves the bar and time where they were.
            return;
        }
        progressBar.setProgress(progress);
        timeView.setText(formatTime(time));
    }

    private static String formatTime(long timeMs) {
        long seconds = timeMs / 1000;
        // Minutes are not capped at 59: 3,725,000 ms is 3725 s, shown as 62:05.
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    public void reportLeave() {
        EventTool.Companion.getInstance().reportEvent(10052, CourseSession.getSelfUid());
    }

    public void release() {
        sdk = null;
    }
}
