/*
 * Applies full praise snapshots rather than deltas. Each entry's totalCount overwrites or seeds a
 * member in the shared course member map, under a lock on that map. The visible rank view is then
 * refreshed. When a head stage exists, each listed member's count is pushed to it, followed by a
 * member count refresh. No sound or animation is played here.
 */
package com.jalnelia.aclass.signaling.sync

import android.view.View
import android.widget.FrameLayout
import com.velnovio.data_module.enitiy.CourseMember
import com.velnovio.proxy.AppConfig
import com.base.proxy.CourseSession
import com.jalnelia.aclass.signaling.PraiseParser
import com.jalnelia.aclass.signaling.SignalingContext
import com.jalnelia.aclass.signaling.SyncSignalingListener

class SyncPraiseHandler(val host: SignalingContext?) : SyncSignalingListener {

    val praiseCodeMin: Int = 184549376

    /**
     * Same code range as RealPraiseHandler: 184549376 inclusive up to PraiseParser.praiseCodeMax
     * exclusive.
     */
    override fun isPraiseCode(code: Int): Boolean =
        code < PraiseParser.praiseCodeMax && code >= praiseCodeMin

    override fun onPraise(type: Int, key: Int, bs: ByteArray?) {
        try {
            val kvPraiseMsg = PraiseParser.parsePraiseMsg(bs) ?: return
            val courseMemberMap: MutableMap<Int?, CourseMember> =
                AppConfig.getConfig(CourseSession::class.java).courseMemberMap
            synchronized(courseMemberMap) {
                for (i in 0 until kvPraiseMsg.data.size) {
                    val (uid, totalCount) = kvPraiseMsg.data[i]
                    val member = courseMemberMap[uid]
                    if (member != null) {
                        // Counts are replaced, not added: a member at 3 with totalCount 5 ends at
                        // 5, and any delta in the entry is ignored.
                        member.praiseCount = totalCount
                        courseMemberMap[uid] = member
                    } else {
                        courseMemberMap[uid] = CourseMember().also {
                            it.praiseCount = totalCount
                            it.uid = uid
                        }
                    }
                }
            }
            val rankView: FrameLayout? = host?.rankView
            if (rankView != null && rankView.visibility == View.VISIBLE) {
                host?.assistTools?.refreshRank(host?.rankView)
            }

            // 如果主白板区人员自己刷新
            val main = host?.headStage
            if (main != null) {
                for (i in 0 until kvPraiseMsg.data.size) {
                    // Members are read back from the map after the locked update, so the stage
                    // receives the new totals.
                    val (uid) = kvPraiseMsg.data[i]
                    // 更新
                    host?.headStage?.setPraiseCount(courseMemberMap[uid])
                }
                host!!.toolsView?.refreshMemberCount()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
