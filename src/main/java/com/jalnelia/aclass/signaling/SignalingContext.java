package com.jalnelia.aclass.signaling;

import android.content.Context;
import android.media.MediaPlayer;

import com.jalnelia.aclass.view.AssistToolsContainer;
import com.jalnelia.aclass.view.CourseToolsView;
import com.jalnelia.aclass.view.HeadStageLayout;
import com.jalnelia.aclass.view.RankView;
import com.velnovio.data_module.enitiy.ConnectCourse;

/**
 * What the KV signaling handlers need from the running course: its views, the own uid, the
 * praise sound and the praise displays.
 */
public interface SignalingContext {
    HeadStageLayout getHeadStage();

    Integer getMyUid();

    CourseToolsView getToolsView();

    AssistToolsContainer getAssistTools();

    RankView getRankView();

    MediaPlayer getPraisePlayer();

    void setPraisePlayer(MediaPlayer player);

    Context getContext();

    ConnectCourse getConnectCourse();

    /**
     * Tells that uid was praised, for a member the head stage cannot show it on.
     */
    void showPraiseToast(int uid);

    /**
     * Plays the full-screen praise animation for uid.
     */
    void showPraiseAnimation(int uid);
}
