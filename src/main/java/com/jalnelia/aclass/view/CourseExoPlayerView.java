/*
 * Plays a video page with ExoPlayer in the page's content slot, under the board layer. The player
 * is built lazily on the first applyState call through getPlayer, loaded from the meta's real URL
 * and prepared. Until a state has arrived, getCurrentState reports an empty DetailAudioVideo.
 * applyState maps the flag bits onto seek, repeat mode and play, pause or stop, and
 * getCurrentState reads back play or pause and the position. release frees the player and nulls
 * it, so a later applyState builds a fresh one.
 */
package com.jalnelia.aclass.view;

import android.content.Context;

import com.common.entity.protomsg.CwPageMetaMsg;
import com.common.entity.protomsg.CwPageStateMsg.DetailAudioVideo;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * A video courseware page. Its player follows the page states (play, pause, stop, seek, repeat
 * bits of the flag); the player is made with the first state.
 */
public class CourseExoPlayerView extends CoursePageView {
    protected final PlayerView playerView;
    protected SimpleExoPlayer player;

    public CourseExoPlayerView(Context context, CwPageMetaMsg meta, int boardType) {
        super(context, meta, meta.cw_type, boardType);
        playerView = new PlayerView(context);
        setContentView(playerView);
    }

    protected SimpleExoPlayer getPlayer() {
        if (player == null) {
            player = new SimpleExoPlayer.Builder(getContext()).build();
            // The media URL is read once, when the player is built; a later meta update does not
            // reload it.
            player.setMediaItem(MediaItem.fromUri(meta.getRealUrl()));
            player.prepare();
            playerView.setPlayer(player);
        }
        return player;
    }

    /**
     * A state that is necessary, or carries the seek bit, moves the player to pos (ms).
     */
    public void applyState(int flag, int pos, boolean necessary, boolean replayMode) {
        SimpleExoPlayer p = getPlayer();
        // Seeking before the play call puts the position in place first: flag Seek|Play with pos
        // 5000 seeks to 5 s, then plays. A necessary state seeks even when the seek bit is clear.
        if (necessary || (flag & DetailAudioVideo.meidaState_Seek) != 0) {
            p.seekTo(pos);
        }
        p.setRepeatMode((flag & DetailAudioVideo.meidaState_Repeat) != 0 ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        // When several bits are set, Play wins over Pause and Pause over Stop. A flag with none of
        // them leaves playback as it is.
        if ((flag & DetailAudioVideo.meidaState_Play) != 0) {
            p.play();
        } else if ((flag & DetailAudioVideo.meidaState_Pause) != 0) {
            p.pause();
        } else if ((flag & DetailAudioVideo.meidaState_Stop) != 0) {
            // Stop has no player call of its own here: it pauses and rewinds to the start.
            p.pause();
            p.seekTo(0);
        }
    }

    @Override
    protected Object getCurrentState() {
        DetailAudioVideo state = new DetailAudioVideo();
        if (player != null) {
            // Only play or pause is reported, never seek, repeat or stop.
            state.flag = player.isPlaying() ? DetailAudioVideo.meidaState_Play : DetailAudioVideo.meidaState_Pause;
            // getCurrentPosition is a long in ms, and the cast to int keeps it as is below about
            // 24.8 days.
            state.pos = (int) player.getCurrentPosition();
        }
        return state;
    }

    @Override
    public void release() {
        super.release();
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
