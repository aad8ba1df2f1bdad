/*
 * Keeps a horizontal LinearLayout of UserHeadView heads alongside a map from uid to
 * UserHeadHolder, and each add or remove changes both together. The map is a LinkedHashMap, so
 * getCourseMemberList returns members in the order they were first added. Row position is set
 * separately by the index passed to addHead. Every head's height comes from getHeadStageHeight,
 * which HeadLayoutUtils derives from the screen's long and short sides, and its width is 16/9 of
 * that height. The teacher's uid is remembered, so leaving or stepping down only rebinds the
 * teacher's head instead of removing it.
 */
package com.jalnelia.aclass.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.utils.HeadLayoutUtils;
import com.jalnelia.rtc.youke.VideoLog;
import com.velnovio.data_module.enitiy.CourseMember;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The row of member heads above the whiteboard: the teacher first, then the members on stage in
 * the order they came up. Heads are 16:9, eight to the screen width; an enlarged head is twice
 * as large.
 */
public class HeadStageLayout extends FrameLayout {
    private static final String TAG = "HeadStageLayout";
    private final LinearLayout row;
    private final Map<Integer, UserHeadHolder> holders = new LinkedHashMap<>();
    /**
     * -1 means no teacher has been added. removeFromStage and onMemberLeave treat any uid equal to
     * this as the teacher.
     */
    private int teacherUid = -1;
    private int whiteboardHeight;

    public HeadStageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER_HORIZONTAL));
    }

    private Point screenSize() {
        Point size = new Point();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        // Sorts the sides so x is the longer and y the shorter, whatever the rotation: a 1080x2400
        // portrait display gives (2400, 1080). getRealSize measures the whole display, system bars
        // included.
        return new Point(Math.max(size.x, size.y), Math.min(size.x, size.y));
    }

    public int getHeadStageHeight() {
        Point size = screenSize();
        return HeadLayoutUtils.getHeadStageHeight(size.x, size.y);
    }

    private int headWidth() {
        // Integer arithmetic: a stage height of 135 gives 135 * 16 / 9 = 240, and a height of 100
        // gives 1600 / 9 = 177 after rounding down.
        return getHeadStageHeight() * 16 / 9;
    }

    public void setWhiteboardSize(int width, int height, int top) {
        // getWhiteboardHeight returns the last height given here, or 0 before the first call.
        this.whiteboardHeight = height;
    }

    public int getWhiteboardHeight() {
        return whiteboardHeight;
    }

    public UserHeadHolder getUserHolder(int uid) {
        return holders.get(uid);
    }

    public List<CourseMember> getCourseMemberList() {
        List<CourseMember> list = new ArrayList<>();
        for (UserHeadHolder holder : holders.values()) {
            // The list follows map insertion order, not row order. A teacher added at index 0
            // after other members comes last here.
            list.add(holder.getMember());
        }
        return list;
    }

    private UserHeadHolder addHead(CourseMember member, int index) {
        // A uid that already has a head is only rebound to the new member data, so a duplicate add
        // neither creates a second view nor moves the head.
        UserHeadHolder holder = holders.get(member.getUid());
        if (holder != null) {
            holder.bind(member);
            return holder;
        }
        UserHeadView view = new UserHeadView(getContext(), headWidth(), getHeadStageHeight(),
                CourseSession.getInstance().getConnectCourse(), member);
        holder = new UserHeadHolder(view, member);
        holders.put(member.getUid(), holder);
        // The index is clamped to the child count, so an index past the end appends. addTeacher
        // passes 0 to go first, and addToStage passes the current count to go last.
        row.addView(view, Math.min(index, row.getChildCount()), new LinearLayout.LayoutParams(headWidth(), getHeadStageHeight()));
        return holder;
    }

    public void addTeacher(CourseMember member) {
        // teacherUid is set even when the teacher already has a head. In that case addHead only
        // rebinds the head and leaves it where it is.
        teacherUid = member.getUid();
        addHead(member, 0);
    }

    public void addToStage(CourseMember member) {
        addHead(member, row.getChildCount());
    }

    public void removeFromStage(CourseMember member) {
        if (member.getUid() == teacherUid) {
            updateMember(member);
            return;
        }
        removeMember(member);
    }

    public void removeMember(CourseMember member) {
        // An unknown uid removes nothing. The map entry and the row view are dropped together.
        UserHeadHolder holder = holders.remove(member.getUid());
        if (holder != null) {
            row.removeView(holder.getHeadView());
        }
    }

    /**
     * The teacher's head stays (showing that the teacher left); other heads go.
     */
    public void onMemberLeave(CourseMember member) {
        if (member.getUid() == teacherUid) {
            updateMember(member);
        } else {
            removeMember(member);
        }
    }

    public void updateMember(CourseMember member) {
        UserHeadHolder holder = holders.get(member.getUid());
        if (holder != null) {
            holder.bind(member);
        }
    }

    public void enlargeHead(CourseMember member) {
        resizeHead(member, 2);
    }

    public void shrinkHead(CourseMember member) {
        resizeHead(member, 1);
    }

    private void resizeHead(CourseMember member, int scale) {
        UserHeadHolder holder = holders.get(member.getUid());
        if (holder != null) {
            holder.bind(member);
            // The surface size is the base head size times scale. With a 240x135 head, enlargeHead
            // asks for 480x270 and shrinkHead for 240x135 again.
            holder.getHeadView().resizeSurface(headWidth() * scale, getHeadStageHeight() * scale);
        }
    }

    public void setGestureState(int uid, Boolean open) {
        // Only Boolean.TRUE shows the raised hand; null and false do nothing here.
        if (Boolean.TRUE.equals(open)) {
            showHandUp(uid);
        }
    }

    public void showHandUp(int uid) {
        UserHeadHolder holder = holders.get(uid);
        if (holder != null) {
            holder.getHeadView().showHandUp();
        }
    }

    public void setVolumeLevel(int uid, int level) {
        UserHeadHolder holder = holders.get(uid);
        if (holder != null) {
            // A uid with no head on stage is ignored, so volume for off-stage members is dropped.
            holder.getHeadView().setAudioLevel(level);
        }
    }

    public void setPraiseCount(CourseMember member) {
        if (member == null) {
            return;
        }
        UserHeadHolder holder = holders.get(member.getUid());
        if (holder != null) {
            holder.getHeadView().setPraiseCount(member.getPraiseCount());
        }
    }

    /**
     * Plays the praise on the member's head; false when the member has no head here.
     */
    public boolean addPraise(CourseMember member) {
        if (member == null) {
            return false;
        }
        UserHeadHolder holder = holders.get(member.getUid());
        if (holder == null) {
            return false;
        }
        holder.getHeadView().showPraise(member.getPraiseCount());
        return true;
    }

    /**
     * Quiz data (type 1 set, 2 deleted) is only logged; the heads show none of it.
     */
    public void handleQuizData(int type, byte[] content, boolean sync) {
        VideoLog.logInfo(TAG, "quiz data type " + type + (sync ? " (sync)" : ""));
    }

    public void reset() {
        // Map and row are cleared together so getUserHolder matches the visible heads. teacherUid
        // returns to -1 so no later member is taken for the teacher.
        holders.clear();
        row.removeAllViews();
        teacherUid = -1;
    }

    public void release() {
        reset();
    }
}
