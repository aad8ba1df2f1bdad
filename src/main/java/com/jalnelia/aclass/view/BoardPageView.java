/*
 * Shows a scrolling whiteboard of up to 50 pages and turns its vertical scroll into a page number
 * and a position in board units, at 10800 units per page. The constructor registers the view as
 * the board's scroll callback, so the board calls adjustScrollY to clamp a drag and onScrolled
 * after it. onScrolled then updates currPage, the seek bar, the page label and currOffset. Seek
 * bar visibility follows the user's role and paging permission through a member observer, which
 * release removes.
 */
package com.jalnelia.aclass.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.common.entity.protomsg.CwPageMetaMsg;
import com.common.entity.protomsg.CwPageStateMsg;
import com.huomiao.ameeting.R;
import com.velnovio.data_module.enitiy.CourseMember;
import com.jalnelia.aclass.CourseSession;
import com.board.aclass.pen.PenCoordinates;
import com.board.aclass.pen.WhiteBoardView;

public class BoardPageView extends CoursePageView implements WhiteBoardView.ScrollCallback {
    private TextView pageLabel;
    /**
     * Absolute position in board units, counted from the top of page one; set by setOffset or
     * recomputed by onScrolled.
     */
    private int currOffset;
    // 当前页码
    private int currPage;
    /**
     * Kept so that release can remove this same observer instance.
     */
    private Observer<CourseMember> memberObserver;

    public BoardPageView(Context context, CwPageMetaMsg page, int boardType) {
        super(context, page, 1, boardType);

        // boardView and pageSeekBar are used right after super, so the base constructor must have
        // created them.
        boardView.setScrollCallback(this);

        View layout = View.inflate(context, R.layout.view_course_board, null);
        pageLabel = layout.findViewById(R.id.page_label);
        setContentView(layout);
        setTheme(CourseSession.getInstance().getConnectCourse().getCourseInfo().getConfig().getTheme());
        pageSeekBar.reset();
        pageSeekBar.setPage(currPage, 50);
        boardView.setMaxPage(50);

        // The seek bar starts visible for the teacher and for a member already authorized. Later
        // member updates about the current user show it for a teacher or an authorized member, so
        // a student granted permission gets the seek bar.
        CourseSession.getInstance().getMemberLiveData().observe((LifecycleOwner) getContext(), memberObserver = new Observer<CourseMember>() {
            @Override
            public void onChanged(CourseMember courseMember) {
                // 学生被授予翻页权限，动态修改
                if (courseMember != null && courseMember.getUid() == CourseSession.getSelfUid()) {
                    pageSeekBar.setVisibility(courseMember.isTeacher() || courseMember.hasControlAuth() ? VISIBLE : GONE);
                }
            }
        });

        // 只有老师和被授权的人才有权限翻页
        CourseMember self = CourseSession.getSelfMember();
        // && binds tighter than ||, so a non-teacher with no self member gets GONE.
        pageSeekBar.setVisibility(CourseSession.isTeacher() || self != null && self.hasControlAuth() ? VISIBLE : GONE);
    }

    @Override
    public void release() {
        super.release();
        CourseSession.getInstance().getMemberLiveData().removeObserver(memberObserver);
    }

    public void setOffset(int offset) {
        // 设置变化offset以后，控制器的offset也要跟着变化
        boardView.setCtrlOffset(offset);
        currOffset = offset;
    }

    @Override
    public int adjustScrollY(int currOffset, int destOffset) {
        // 540000 is 50 × 10800, the same 50 pages passed to setMaxPage, converted to local Y for
        // the board's current height.
        int cachedPageLimit = PenCoordinates.stdToLocalY(boardView.getBoardHeight(), 540000L);
        if (destOffset >= cachedPageLimit) {
            // 超过上限时，不允许继续拖动
            destOffset = cachedPageLimit - 1;
        }
        return destOffset;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        int pageMax = boardView.getMaxHeight() / boardView.getBoardHeight();
        // 滑动之后更新页码
        currPage = dy / boardView.getBoardHeight();
        pageSeekBar.setPage(currPage, 50);
        String pageString = String.format("%d/%d", currPage + 1, pageMax);
        pageLabel.setText(pageString);

        currOffset = dy * 10800 / boardView.getBoardHeight();
    }

    @Override
    public int getCurrOffset() {
        // Position inside the current page: with currOffset 25000 on page 2 this returns 25000 -
        // 21600 = 3400.
        return currOffset - getCurrPage() * 10800;
    }

    @Override
    public int getCurrPage() {
        return currPage;
    }

    @Override
    protected Object getCurrentState() {
        CwPageStateMsg.DetailMainBoard state = new CwPageStateMsg.DetailMainBoard();
        // Sends the absolute offset, not the in-page value that getCurrOffset returns.
        state.pos = currOffset;
        return state;
    }


}
