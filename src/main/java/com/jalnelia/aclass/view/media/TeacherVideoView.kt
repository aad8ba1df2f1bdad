/*
 * Teacher-side video panel built on BaseMediaView: it fills in the title bar, wires the close,
 * pause and replay controls, and turns a quick double tap on the view into a play/pause toggle.
 * bindTitle and setupPlayer both set a click listener on btn_close, and Android keeps only the
 * last one set, so whichever runs later decides whether closing calls removeObject or closeMedia.
 * The tap handler keeps lastTapTime and lastToggleTime across events and leaves the seek bar area
 * to normal dispatch.
 */
package com.jalnelia.aclass.view.media

import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.base.ClassroomActions
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerControlView
import com.huomiao.ameeting.R
import com.jalnelia.aclass.CourseSession

class TeacherVideoView @JvmOverloads constructor(mContext: Context) : BaseMediaView(mContext) {

    /**
     * Time of the previous ACTION_UP that did not toggle playback; 0 means no first tap is
     * waiting.
     */
    private var lastTapTime = 0L
    /**
     * Time of the last play/pause toggle, which limits toggles to at most one per second.
     */
    private var lastToggleTime = 0L
    private lateinit var seekBar: View
    private var seekBarRect = Rect()

    override fun getLayoutRes(): Int = R.layout.layout_yk_video_teacher

    override fun bindTitle() {
        super.bindTitle()
        findViewById<TextView>(R.id.videoo_title).text = data.name
        findViewById<View>(R.id.btn_close).setOnClickListener {
            MediaUtils.getPageMeta(this)?.let { pageMetaMsg ->
                ClassroomActions.getInstance().removeObject(data, pageMetaMsg.cw_id)
            }
        }
    }

    override fun setupPlayer(view: View) {
        super.setupPlayer(view)
        if (CourseSession.isTeacher()) {
            // The title bar follows the controller, and the pause overlay shows only while
            // playback is paused and the controller is visible.
            playerView.setControllerVisibilityListener(PlayerControlView.VisibilityListener { visibility ->
                findViewById<View>(R.id.title_bar_container).visibility = visibility
                vPause.visibility = if (getMediaStatus().isPlaying()) View.GONE else visibility
            })

            findViewById<View>(R.id.btn_close).setOnClickListener {
                MediaUtils.getPageMeta(this)?.let { pageMetaMsg ->
                    ClassroomActions.getInstance().closeMedia(data, pageMetaMsg.cw_id)
                }
            }

            vPause.setOnClickListener {
                // 模拟播放按钮
                findViewById<View>(com.jalnelia.upload.R.id.exo_play).performClick()
            }

            // Does nothing without page meta or a player; if playback has ended it rewinds to 0
            // first, so the play click starts again from the beginning.
            findViewById<View>(R.id.replay).setOnClickListener {
                MediaUtils.getPageMeta(this)?.let { pageMetaMsg ->
                    if (player == null) {
                        return@setOnClickListener
                    }
                    if (player?.playbackState == Player.STATE_ENDED) {
                        seekTo(0L)
                    }
                    findViewById<View>(com.jalnelia.upload.R.id.exo_play).performClick()
                }
            }
        }

        // seekBar is lateinit and dispatchTouchEvent reads it, so a touch that arrives before this
        // line runs would throw.
        seekBar = findViewById(R.id.replay_seek_layout)
        playerView.setControlDispatcher(
            controlDispatcher
        )
    }

    override fun keepControllerVisible(): Boolean {
        return true
    }

    /**
     * A second ACTION_UP within 200 ms of the first toggles playback, as long as the last toggle
     * was more than 1000 ms ago. For example, taps at 1000 and 1150 ms are 150 ms apart and
     * toggle. Every event is still passed on to super.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_UP) {
            // ignore seek bar clicks
            seekBarRect.set(seekBar.left, seekBar.top, seekBar.right, seekBar.bottom)
            // A release over the seek bar goes straight to normal dispatch and does not count as a
            // tap.
            if (seekBarRect.contains(ev.x.toInt(), ev.y.toInt())) {
                return super.dispatchTouchEvent(ev)
            }
            val curTime = System.currentTimeMillis()
            if (lastTapTime != 0L) {
                val tapInterval = (curTime - lastTapTime)
                val toggleInterval = curTime - lastToggleTime
                if (tapInterval < 200 && toggleInterval > 1000) {
                    if (getMediaStatus().isPlaying()) {
                        pauseAt(getCurPosMs())
                    } else {
                        play()
                    }
                    // Clearing the first tap stops a third quick tap from toggling again.
                    lastTapTime = 0L
                    lastToggleTime = curTime
                    return super.dispatchTouchEvent(ev)
                }
            }
            lastTapTime = curTime
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun reset() {
        super.reset()
    }


}
