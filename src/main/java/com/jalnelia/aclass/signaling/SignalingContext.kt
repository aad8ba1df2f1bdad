package com.jalnelia.aclass.signaling

import android.content.Context
import android.media.MediaPlayer
import com.jalnelia.aclass.view.AssistToolsContainer
import com.jalnelia.aclass.view.CourseToolsView
import com.jalnelia.aclass.view.HeadStageLayout
import com.jalnelia.aclass.view.RankView
import com.velnovio.data_module.enitiy.ConnectCourse

/**
 * What the KV signaling handlers need from the running course: its views, the own uid, the
 * praise sound and the praise displays.
 */
interface SignalingContext {
    val headStage: HeadStageLayout?
    val myUid: Int?
    val toolsView: CourseToolsView?
    val assistTools: AssistToolsContainer?
    val rankView: RankView?
    var praisePlayer: MediaPlayer?
    val context: Context?
    val connectCourse: ConnectCourse?

    /**
     * Tells that uid was praised, for a member the head stage cannot show it on.
     */
    fun showPraiseToast(uid: Int)

    /**
     * Plays the full-screen praise animation for uid.
     */
    fun showPraiseAnimation(uid: Int)
}
