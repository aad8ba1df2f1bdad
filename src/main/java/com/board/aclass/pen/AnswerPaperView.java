/*
 * Shows a dimmed overlay with a titled answer-paper board, keeps the submitted answers keyed by
 * user id, and switches between viewing other answers and letting the local user write on their
 * own sheet. showAnswers must run first, because it builds the title bar and fills the answer map
 * that onAnswerState searches. onAnswerState then sets the title, own-answer mode, the pen
 * listener and the shown page from the state and page it is given. Pen traffic and board state go
 * straight to the inner board view, and clearAll tears down every child view.
 */
package com.board.aclass.pen;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.AppContext;
import com.base.utils.ToastUtil;
import com.common.entity.AnswerEntry;
import com.common.entity.protomsg.CwPageStateMsg;
import com.huomiao.ameeting.R;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.view.AnswerWhiteBoardView;
import com.jalnelia.aclass.view.PenLayer;
import com.jalnelia.aclass.view.media.MediaBoardView;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Overlay showing answer papers. Children stack as a dimmed backdrop, then a PenLayer holding
 * boardView with mediaBoard drawn above it.
 */
public class AnswerPaperView extends FrameLayout {
    protected PenLayer layer;
    private WhiteBoardView boardView;
    private Context context;

    /**
     * Keyed by uid, so an entry with a repeated uid replaces the earlier one.
     */
    private Map<Integer, AnswerEntry> answers = new HashMap<>();
    private TextView titleView;
    /**
     * Height of the title bar. showAnswers reads it, so setPageHeight must come first; a value of
     * 0 gives a zero-height bar.
     */
    private int pageHeight;

    private PenStateListener penStateListener;
    private int penState;
    private MediaBoardView mediaBoard;
    private int myUid;

    private int currPage;
    /**
     * Set when the answer phase ends while own-answer mode is on, and cleared again whenever state
     * 1 arrives.
     */
    private boolean myAnswerDone;
    private int boardId;
    /**
     * Only ever set to true, so the closing toast appears at most once for this instance, even
     * across clearAll.
     */
    private boolean closeShown;

    public AnswerPaperView(Context context, int width, int height) {
        super(context);
        this.context = context;
        myUid = CourseSession.getSelfUid();
        // The backdrop is added first, so it sits under the pen layer; black at 0.2 alpha dims
        // whatever is behind the overlay.
        View view = new View(context);
        view.setBackgroundColor(Color.BLACK);
        view.setAlpha(0.2f);
        addView(view, createParams());

        mediaBoard = new MediaBoardView(getContext()) {

            @Override
            public int getBoardType() {
                return 4;
            }
        };

        boardView = new AnswerWhiteBoardView(context, width, height);
        // mediaBoard receives boardView's board callbacks.
        boardView.setBoardListener(mediaBoard);
        layer = new PenLayer(context);
        addView(layer, createParams());
        layer.addView(boardView, createParams());
        layer.addView(mediaBoard, createParams());
    }


    private LayoutParams createParams() {
        // -1 is MATCH_PARENT in both directions.
        return new LayoutParams(-1, -1);
    }

    public interface PenStateListener {
        void onPenState(boolean state);
    }

    public int getCurrOffset() {
        return 0;
    }


    public void showAnswers(List<AnswerEntry> answers) {
        int max = answers.size();
        // The answer count is passed to the board as its page hint; for example, three answers
        // give a hint of 3.
        boardView.maxPageHint = max;
        View view = View.inflate(context, R.layout.view_answerboard, null);
        titleView = view.findViewById(R.id.answerboard_titile);
        addView(view, new FrameLayout.LayoutParams(-1, pageHeight));
        AnswerEntry ae;
        for (int i = 0; i < max; i++) {
            ae = answers.get(i);
            this.answers.put(ae.uid, ae);
        }
    }

    /**
     * Removes every child, including the backdrop and the pen layer, and nothing here adds them
     * back, so the view is empty after this call.
     */
    public void clearAll() {
        answers.clear();
        boardView.destroyBoard();
        layer.release();
        removeAllViews();
    }

    public void reset() {
        clearAll();
    }

    public boolean hasOwnImage() {
        return boardView.hasOwnImage();
    }

    public boolean isAnswerDone() {
        return myAnswerDone;
    }

    public boolean isMyAnswer() {
        return boardView.isMyAnswer();
    }

    public int getBoardId() {
        return boardId;
    }

    public int getCurrPage() {
        return currPage;
    }

    public void addEvent(PenEvent e) {
        boardView.enqueueEvent(e);
    }

    public void finishPen() {
        boardView.onSyncDone();
    }

    public void loadEvents(Collection<List<WritingPenEvent>> events) {
        boardView.onSyncPenEvents(events);
    }

    public void loadDetailBoard(CwPageStateMsg.DetailBoard detailBoard) {
        boardView.onWhiteBoardState(detailBoard);
    }

    public void removeObject(int objectId) {
        boardView.removeObject(objectId);
    }

    public void onAnswerState(int state, int currPage) {
        AnswerEntry ae = null;
        // Picks an entry whose page equals the requested page. HashMap order is unspecified, so if
        // two entries share a page, either one may be chosen.
        for (AnswerEntry entry : answers.values()) {
            if (entry.page == currPage) {
                ae = entry;
                break;
            }
        }

        // Any state other than 1 takes the closing path below. The title paths use titleView,
        // which only showAnswers creates.
        if (state == 1) {
            myAnswerDone = false;
            // The local user's own entry decides the path. With an own entry, the title changes
            // only when switching into own-answer mode. Without one, the title names the answer on
            // the requested page.
            AnswerEntry self = answers.get(myUid);
            if (self != null) {
                if (self.identity == 6 && !boardView.isMyAnswer()) {
                    // The requested page is replaced by the user's own page and stored here.
                    // Own-answer mode is then on, so the page check at the end does nothing.
                    currPage = self.page;
                    titleView.setText(context.getString(R.string.str_answer_paper_ing));
                    if (penStateListener != null) {
                        penStateListener.onPenState(true);
                    }
                    this.currPage = currPage;
                    boardView.setMyAnswer(true);
                    boardView.setCtrlPageIdx(currPage);
                }
            } else {
                if (ae != null && !ae.name.equals("")) {
                    String name = ae.name;
                    // When grouping is on and a group name is present, the title shows the group
                    // and then the name; for example, group A and name B give A-B.
                    if (AppContext.getInstance().isGroupEnabled() && !TextUtils.isEmpty(ae.group_name)) {
                        name = ae.group_name + "-" + ae.name;
                    }
                    titleView.setText(String.format(context.getString(R.string.str_answer_paper_show), name));
                } else {
                    titleView.setText(context.getString(R.string.str_answer_paper));
                }
            }

        } else {
            if (!closeShown) {
                closeShown = true;
                ToastUtil.INSTANCE.show(context, context.getString(R.string.str_answer_paper_close), Toast.LENGTH_SHORT, Gravity.CENTER);
            }
            // Records that the user's own answer was finished before own-answer mode is switched
            // off.
            if (boardView.isMyAnswer()) {
                myAnswerDone = true;
            }
            boardView.setMyAnswer(false);
            if (penStateListener != null) {
                penStateListener.onPenState(false);
            }

            if (ae != null && !ae.name.equals("")) {
                String name = ae.name;
                if (AppContext.getInstance().isGroupEnabled() && !TextUtils.isEmpty(ae.group_name)) {
                    name = ae.group_name + "-" + ae.name;
                }
                titleView.setText(String.format(context.getString(R.string.str_answer_paper_show), name));
            } else {
                titleView.setText(context.getString(R.string.str_answer_paper));
            }
        }

        // While in own-answer mode the page stays on the user's own sheet. isMyAnswer reports that
        // mode.
        if (currPage != this.currPage && !isMyAnswer()) {
            // For example, a request for page 2 while page 1 is shown in viewing mode moves the
            // board to page 2.
            boardView.setCtrlPageIdx(currPage);
            this.currPage = currPage;
        }

        penState = state;

    }

    public void setBoardId(int boardId) {
        this.boardId = boardId;
    }

    public void setBoardType(int boardType) {
        boardView.setBoardType(boardType);
    }

    public void setOnTouchChanged(WhiteBoardView.TouchListener listener) {
        boardView.setOnTouchChanged(listener);
    }

    public void setPageHeight(int height) {
        pageHeight = height;
    }

    public void setPenStateInterface(PenStateListener listener) {
        this.penStateListener = listener;
    }
}
