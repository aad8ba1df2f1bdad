/*
 * Applies incremental praise updates to the shared course member map and then updates the
 * classroom UI. Entries are merged under a lock on the map. The rank view is refreshed when it is
 * visible. When a head stage exists, each positive delta is handed to it and may trigger the
 * praise sound and animation. A missing local sender or local user ends processing early.
 */
package com.jalnelia.aclass.signaling.real

import android.media.MediaPlayer
import android.view.View
import com.huomiao.ameeting.R
import com.velnovio.data_module.enitiy.CourseMember
import com.velnovio.proxy.AppConfig
import com.base.proxy.CourseSession
import com.jalnelia.aclass.signaling.PraiseParser
import com.jalnelia.aclass.signaling.SignalingContext
import com.jalnelia.aclass.signaling.SignalingListener

class RealPraiseHandler(val host: SignalingContext?) : SignalingListener {

    /**
     * This is the inclusive lower bound. With PraiseParser.praiseCodeMax as the exclusive upper
     * bound, isPraiseCode accepts codes in [184549376, 201326592).
     */
    val praiseCodeMin: Int = 184549376

    override fun isPraiseCode(code: Int): Boolean =
        code < PraiseParser.praiseCodeMax && code >= praiseCodeMin

    override fun onPraise(type: Int, key: Int, bs: ByteArray?) {
        try {
            // Non-praise or undecodable payloads return here without touching the map or the UI.
            val kvPraiseMsg = PraiseParser.parsePraiseMsg(bs) ?: return
            val courseMemberMap: MutableMap<Int?, CourseMember> =
                AppConfig.getConfig(CourseSession::class.java).courseMemberMap
            // Locks on the map object itself, so other code that synchronizes on the same map
            // never sees a partly applied batch.
            synchronized(courseMemberMap) {
                for (i in 0 until kvPraiseMsg.data.size) {
                    val (uid, totalCount, deltaCount) = kvPraiseMsg.data[i]
                    val member = courseMemberMap[uid]
                    if (member != null) {
                        // A known member gains only a positive delta: praiseCount 3 with delta 2
                        // becomes 5, while a delta of 0 or less leaves it unchanged.
                        if (deltaCount > 0) {
                            member.praiseCount = (member.praiseCount) + deltaCount
                            courseMemberMap[uid] = member
                        }
                    } else {
                        // An unknown uid is seeded from totalCount, not from the delta.
                        courseMemberMap[uid] = CourseMember().also {
                            it.praiseCount = totalCount
                            it.uid = uid
                        }
                    }
                }
            }
            val rankView = host?.rankView
            if (rankView != null && rankView.visibility == View.VISIBLE) {
                host?.assistTools?.refreshRank(host?.rankView)
            }

            // The per-entry UI pass and the final refreshMemberCount both run only when a head
            // stage exists.
            val main = host?.headStage
            if (main != null) {
                for (i in 0 until kvPraiseMsg.data.size) {
                    val (uid, _, deltaCount) = kvPraiseMsg.data[i]
                    if (deltaCount > 0) {
                        val fromUser = courseMemberMap[uid]
                        var isMain = false
                        val hd = host?.headStage
                        if (hd != null) {
                            // The result of addPraise picks the path. True plays the sound at
                            // once, and false falls through to the group check below.
                            isMain = hd.addPraise(fromUser)
                        }
                        // The MediaPlayer is created on first use and kept on the host for later
                        // praises.
                        if (host?.praisePlayer == null) {
                            host?.praisePlayer = MediaPlayer.create(host?.context, R.raw.praise)
                        }
                        if (isMain) {
                            host?.praisePlayer?.start()
                        }
                        val targetUid = host?.myUid
                        val toUser = courseMemberMap[targetUid]
                        // This returns from the whole handler, so later entries are skipped and
                        // refreshMemberCount is not called.
                        if (toUser == null || fromUser == null) {
                            return
                        }
                        if (!isMain) {
                            val mCourse = host?.connectCourse
                            val course = mCourse?.courseInfo
                            // openedPraise is true only for a group course where both
                            // connectCourse and its courseInfo are present.
                            val openedPraise = mCourse != null && course != null && course.isGroupCourse
                            // Outside group courses every praise plays and animates. In a group
                            // course, only praise from the same group does, unless the local user
                            // is a teacher or assistant.
                            if (!openedPraise || (toUser.groupId == fromUser.groupId) || toUser.isTeacher || toUser.isAssistant) {
                                host!!.praisePlayer?.start()
                                host?.showPraiseAnimation(uid)
                            }
                        }
                    }
                }
                host!!.toolsView?.refreshMemberCount()
            }
        } catch (e: Exception) {
            // Any exception is printed and swallowed, so map and UI changes made before the
            // failure stay in place.
            e.printStackTrace()
        }
    }
}
