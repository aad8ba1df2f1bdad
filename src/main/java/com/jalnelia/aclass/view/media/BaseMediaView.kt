/*
 * Couples an ExoPlayer to a board object's incoming state. bind inflates the layout and builds the
 * player only on the first call; later calls apply position or play only when the state marks them
 * for syncing. Local control flows the other way. The player's controls go through
 * controlDispatcher into play or pauseAt, which move the player. For the teacher, they also write
 * the new play flag and position into data and send it with updateObject. reset releases the
 * player but keeps the inflated layout.
 */
package com.jalnelia.aclass.view.media

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.base.ClassroomActions
import com.common.entity.protomsg.CwPageStateMsg
import com.google.android.exoplayer2.ControlDispatcher
import com.google.android.exoplayer2.DefaultControlDispatcher
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.huomiao.ameeting.R
import com.jalnelia.aclass.CourseSession

/**
 * A media object (audio or video) on a board: its layout (getLayoutRes, with a PlayerView
 * player_view and a pause overlay v_pause) and its player. States arriving for the object move
 * the player; the teacher's play and pause are sent to the class as the object's new state.
 */
abstract class BaseMediaView(context: Context) : FrameLayout(context) {
    lateinit var data: CwPageStateMsg.DetailBoard
    lateinit var playerView: PlayerView
    lateinit var vPause: View
    /**
     * Null before the first bind and after reset. Every use goes through ?., so player calls do
     * nothing in those states.
     */
    var player: SimpleExoPlayer? = null

    class MediaStatus(private val player: Player?) {
        /**
         * False when there is no player.
         */
        fun isPlaying(): Boolean = player?.isPlaying == true
    }

    /**
     * Play and pause from the player's controls go through play and pauseAt.
     */
    val controlDispatcher: ControlDispatcher = object : DefaultControlDispatcher() {
        override fun dispatchSetPlayWhenReady(player: Player, playWhenReady: Boolean): Boolean {
            // Returning true reports the request as handled. play and pauseAt change the player
            // and send the state themselves.
            if (playWhenReady) play() else pauseAt(getCurPosMs())
            return true
        }
    }

    abstract fun getLayoutRes(): Int

    open fun bindTitle() {}

    open fun setupPlayer(view: View) {
        playerView = view.findViewById(R.id.player_view)
        vPause = view.findViewById(R.id.v_pause)
        val exoPlayer = SimpleExoPlayer.Builder(context).build()
        player = exoPlayer
        playerView.player = exoPlayer
        if (keepControllerVisible()) {
            // A timeout of 0 keeps the controls from hiding on their own, and touches do not hide
            // them either.
            playerView.controllerShowTimeoutMs = 0
            playerView.controllerHideOnTouch = false
        }
    }

    open fun keepControllerVisible(): Boolean = false

    /**
     * Shows the object; the first call builds the view and loads its url.
     */
    fun bind(board: CwPageStateMsg.DetailBoard) {
        // data is uninitialized only before the first bind, so this is the one-time setup flag.
        val first = !this::data.isInitialized
        data = board
        if (first) {
            val view = LayoutInflater.from(context).inflate(getLayoutRes(), this, true)
            bindTitle()
            setupPlayer(view)
            player?.setMediaItem(MediaItem.fromUri(board.url ?: ""))
            player?.prepare()
            // pos is in milliseconds and is applied before playback starts, so playback begins at
            // the shared position.
            player?.seekTo(board.pos.toLong())
            player?.playWhenReady = board.play
            return
        }
        // A state that flags only one of position or play leaves the other as the player has it.
        if (board.isSyncPos()) {
            player?.seekTo(board.pos.toLong())
        }
        if (board.isSyncPlay()) {
            player?.playWhenReady = board.play
        }
    }

    fun getMediaStatus(): MediaStatus = MediaStatus(player)

    fun getCurPosMs(): Long = player?.currentPosition ?: 0L

    fun seekTo(positionMs: Long) {
        player?.seekTo(positionMs)
    }

    fun play() {
        player?.play()
        sendState(true, getCurPosMs())
    }

    fun pauseAt(positionMs: Long) {
        player?.pause()
        // Seeks after pausing so this player stops on the same positionMs that sendState sends.
        player?.seekTo(positionMs)
        sendState(false, positionMs)
    }

    /**
     * Only the teacher's play state is sent.
     */
    private fun sendState(play: Boolean, positionMs: Long) {
        if (!CourseSession.isTeacher() || !this::data.isInitialized) {
            return
        }
        // Without page meta for this view there is no courseware id, so nothing is sent and data
        // is left unchanged.
        val meta = MediaUtils.getPageMeta(this) ?: return
        data.play = play
        // Stored as Int: positions in milliseconds fit up to 2,147,483,647 ms, about 24.8 days.
        data.pos = positionMs.toInt()
        data.key = 2
        ClassroomActions.getInstance().updateObject(data, meta.cw_id)
    }

    open fun reset() {
        player?.release()
        // Nulling player turns later play, seek and position reads into no-ops, with getCurPosMs
        // returning 0.
        player = null
    }
}
