/*
 * Builds the common frame of a courseware page. A board view is chosen by the courseware type, and
 * a media board listens to that board; both are stacked in a PenLayer over the subclass's content
 * view. The page registers with TaskManager at construction and unregisters in release, so release
 * must be called or the page keeps receiving download callbacks. Board state, pen events and sync
 * loads are forwarded straight to the board view. The StateHolder keeps the latest page state for
 * readers outside.
 */
package com.jalnelia.aclass.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.board.aclass.pen.PenEvent;
import com.board.aclass.pen.WhiteBoardView;
import com.board.aclass.pen.WritingPenEvent;
import com.common.entity.protomsg.CwPageMetaMsg;
import com.common.entity.protomsg.CwPageStateMsg;
import com.jalnelia.aclass.utils.TaskManager;
import com.jalnelia.aclass.view.media.MediaBoardView;

import java.io.File;
import java.util.Collection;
import java.util.List;

/**
 * One courseware page: the page content set by the subclass, under a pen layer holding the page's
 * white board and its media board, plus the page tools shown below the board. A page whose file
 * is downloaded gets it through onFileReady.
 */
public abstract class CoursePageView extends ThemeBackgroundView implements TaskManager.Listener {
    protected CwPageMetaMsg meta;
    public final WhiteBoardView boardView;
    protected final MediaBoardView mediaBoard;
    protected final PenLayer penLayer;
    protected final BottomPageToolsView pageSeekBar;
    public final StateHolder stateHolder = new StateHolder();
    protected CourseWareView cwView;
    private View contentView;

    /**
     * The last page state received for this page.
     */
    public static class StateHolder {
        private CwPageStateMsg state;

        public void update(CwPageStateMsg state) {
            this.state = state;
        }

        public CwPageStateMsg getState() {
            return state;
        }
    }

    /**
     * Board pages (type 1) draw on a type-1 board whose pages are 10800 units tall, pdf pages on a
     * type-2 board that pages by the document's page height.
     */
    public CoursePageView(Context context, CwPageMetaMsg meta, int cwType, int boardType) {
        super(context);
        this.meta = meta;
        if (cwType == 1) {
            boardView = new BoardPageWhiteBoardView(context, 1, boardType);
        } else if (cwType == 2) {
            boardView = new PdfWhiteBoardView(context, 1, boardType);
        } else {
            boardView = new WhiteBoardView(context, 1, boardType);
        }
        boardView.setMeta(meta);
        mediaBoard = new MediaBoardView(context);
        // The media board receives the board's listener callbacks.
        boardView.setBoardListener(mediaBoard);
        penLayer = new PenLayer(context);
        penLayer.addView(boardView, matchParent());
        // Added after the board, the media board is drawn over it inside the pen layer.
        penLayer.addView(mediaBoard, matchParent());
        addView(penLayer, matchParent());
        pageSeekBar = new BottomPageToolsView(context, this);
        // Every page hears every finished download; onTaskDone filters them to this page.
        TaskManager.getInstance().addListener(this);
    }

    private static LayoutParams matchParent() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * The content goes below the pen layer, so the board draws over it.
     */
    protected void setContentView(View view) {
        if (contentView != null) {
            // The old content is removed first, so only one content view sits at index 0.
            removeView(contentView);
        }
        contentView = view;
        // Index 0 keeps the content below the pen layer added in the constructor.
        addView(view, 0, matchParent());
    }

    protected abstract Object getCurrentState();

    public int getCurrOffset() {
        // Always 0 in this class.
        return 0;
    }

    public int getCurrPage() {
        return boardView.getCurPage();
    }

    /**
     * The page's courseware type as its meta gives it (the board kind is chosen by the type the
     * subclass passes).
     */
    public int getCwType() {
        return meta.cw_type;
    }

    public int getCwId() {
        return meta.cw_id;
    }

    public CwPageMetaMsg getMeta() {
        return meta;
    }

    public <T> T getViewAs(Class<T> cls) {
        // Throws ClassCastException when this page is not a cls.
        return cls.cast(this);
    }

    public BottomPageToolsView getBottomPageToolsView() {
        return pageSeekBar;
    }

    public void setCwView(CourseWareView cwView) {
        this.cwView = cwView;
    }

    public void updateMeta(CwPageMetaMsg meta) {
        this.meta = meta;
        // The board gets the new meta too, so both refer to the same one.
        boardView.setMeta(meta);
    }

    public void updateBoard(CwPageStateMsg.DetailBoard board) {
        boardView.onWhiteBoardState(board);
    }

    public void removeBoardObject(int objectId) {
        boardView.removeObject(objectId);
    }

    public void addPenEvent(PenEvent event) {
        boardView.enqueueEvent(event);
    }

    public void loadEvents(Collection<List<WritingPenEvent>> events) {
        boardView.onSyncPenEvents(events);
    }

    public void finishLoad() {
        boardView.onSyncDone();
    }

    /**
     * The teacher turns the page content a quarter per index step.
     */
    public void applyRotate(int index) {
        if (contentView != null) {
            // Index 1 gives 90 degrees and 2 gives 180. Only the content turns; the pen layer and
            // board stay upright.
            contentView.setRotation(index * 90);
        }
    }

    /**
     * Called on the main thread when a download of this page's file ends; file is null when it
     * failed.
     */
    protected void onFileReady(File file) {
    }

    @Override
    public void onTaskDone(CwPageMetaMsg taskMeta, File file) {
        // Tasks for another cw_id are ignored.
        if (taskMeta.cw_id == meta.cw_id) {
            onFileReady(file);
        }
    }

    public void release() {
        // Unregistering first keeps later download callbacks from reaching a page whose board is
        // destroyed.
        TaskManager.getInstance().removeListener(this);
        boardView.destroyBoard();
        penLayer.release();
    }
}
