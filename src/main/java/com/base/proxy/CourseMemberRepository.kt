/*
 * A contract only, holding no state of its own. It groups read-only course facts (session, mode,
 * role, stage and board flags), member maps, member actions such as praise and promotion, and
 * messages keyed by board page index.
 */
package com.base.proxy

import androidx.lifecycle.MutableLiveData
import com.common.entity.protomsg.CwPageStateMsg
import com.velnovio.data_module.enitiy.CloudDiverFile
import com.velnovio.data_module.enitiy.CourseMember

/**
 * The running course as a service for code outside the classroom screen: its members and stage,
 * the own member's place, and the board-page signalling.
 */
interface CourseMemberRepository {
    fun hasSession(): Boolean

    val isReplayMode: Boolean

    val isFreeCourse: Boolean

    val courseId: String

    val teacherUid: Int

    val currentUid: Int

    val isTeacher: Boolean

    val isStudent: Boolean

    val isSelfOnStageVideo: Boolean

    val isBoardWritable: Boolean

    /**
     * Members on stage: speakers and members with a stage video seat.
     */
    val stageMembers: MutableList<CourseMember>

    /**
     * Seats on the stage.
     */
    val maxStageCount: Int

    val isStageEnabled: Boolean

    val isMultiStageMode: Boolean

    val isClassPaused: Boolean

    /**
     * Whether automatic stage rotation is on and may go on.
     */
    val isRotationAvailable: Boolean

    val activeMembers: MutableMap<Int, CourseMember>

    /**
     * memberMap and activeMembers are typed as mutable, so callers may change them; members is
     * typed read-only.
     */
    val memberMap: MutableMap<Int, CourseMember>

    val members: Map<Int, CourseMember>

    /**
     * Members praised in this course so far; the praise messages carry them all.
     */
    val praisedMemberMap: MutableMap<Int, CourseMember>

    fun addPraise(uid: Int)

    fun setPromoted(uid: Int, promoted: Boolean)

    /**
     * Mutable LiveData, so holders can both observe it and post new member values.
     */
    val memberLiveData: MutableLiveData<CourseMember>

    val isCourseWareBusy: Boolean

    fun sendPageIndex(index: Int)

    /**
     * Board content is nullable here and in sendBoardQuery and removeBoard, but sendBoardUpdate
     * requires it.
     */
    fun sendBoardPage(content: CwPageStateMsg.DetailBoard?, index: Int)

    fun sendBoardQuery(content: CwPageStateMsg.DetailBoard?, index: Int)

    fun sendBoardUpdate(content: CwPageStateMsg.DetailBoard, index: Int)

    fun sendStageLimit(limit: Int?)

    fun removeBoard(content: CwPageStateMsg.DetailBoard?, index: Int)

    fun setStageGestureState(state: Int, enabled: Boolean)

    fun schedulePraise(count: Int)

    fun openCloudFile(file: CloudDiverFile): Boolean
}
