/*
 * Member list panel with a header showing the teacher's name and a student count, a RecyclerView
 * of members, and teacher controls that forward bulk stage actions to MemberStageController.
 * refreshMembers rebuilds the shared members list from AppContext in place and notifies the
 * adapter, which holds the same list. The constructor inflates the layout and binds the adapter.
 * Only when a course is connected does it set control visibility by role and attach the click
 * handlers.
 */
package com.jalnelia.aclass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.AppContext;
import com.base.proxy.CourseMemberRepository;
import com.base.utils.BaseClickListener;
import com.huomiao.ameeting.R;
import com.velnovio.data_module.enitiy.CourseMember;
import com.velnovio.proxy.AppServices;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.view.adapter.CourseMemberAdapter;
import com.jalnelia.rtc.MemberStageController;

import java.util.LinkedList;
import java.util.Map;

public class UserInfoListView extends FrameLayout{
    private RecyclerView recyclerView;
    private com.chad.library.adapter.base.MultipleItemRvAdapter memberAdapter;
    /**
     * Same list instance the adapter was built with; it must be changed in place and never
     * reassigned, or the adapter keeps showing the old list.
     */
    private LinkedList<CourseMember> members = new LinkedList<>();
    private TextView teacherNameView;
    private TextView memberCountView;
    private CheckBox shufflingCheckBox;

    /**
     * Runs after the click has toggled the box, so the checked state is the new rotation setting.
     */
    private void onShufflingClick(View view) {
        if (shufflingCheckBox.isChecked()) {
            MemberStageController.setStageRotation(true);
        } else {
            MemberStageController.setStageRotation(false);
        }
    }

    /**
     * 设置轮询状态
     */
    public void setShuffling(boolean open){
        if(shufflingCheckBox != null){
            shufflingCheckBox.setChecked(open);
        }
    }

    /**
     * 刷新人员列表
     */
    public void refreshMembers() {
        // Cleared first so that repeated refreshes do not duplicate rows.
        members.clear();
        Map<Integer, CourseMember> users = AppContext.getInstance().getMembers();

        boolean enableGroup = AppContext.getInstance().isGroupEnabled();
        int adminId = AppContext.getInstance().getTeacherUid();

        // If the teacher is not in the map, the label keeps its earlier text.
        CourseMember admin = users.get(adminId);
        if (admin != null) {
            teacherNameView.setText(getResources().getString(R.string.user_info_teacher, admin.getNickName()));
        }

        // Counts the online assistants listed, so the count shows students only: 2 assistants and
        // 5 students give 7 rows and a count of 5.
        int hidden = 0;

        for(Map.Entry<Integer, CourseMember> entry : users.entrySet()) {
            CourseMember user = entry.getValue();

            // 老师在最上面，单独显示
            if(user.getUid() == adminId) {
                continue;
            }

            // 管理员放在队列的最前面
            if(user.isAssistant() && user.isOnline()) {
                // Each assistant goes to the front, so assistants end up above the students in
                // reverse map order.
                members.addFirst(user);
                hidden++;
            } else {
                // 普通学生也要判断一下，是不是课程中，如果不是的话也不添加进去
                if(user.isStudent() && user.isOnline()) {
                    members.add(user);
                }
            }
        }

        memberAdapter.notifyDataSetChanged();
        memberCountView.setText(getResources().getString(R.string.user_info_count, "" + (members.size() - hidden)));

        if (enableGroup) {
            findViewById(R.id.group_name).setVisibility(View.VISIBLE); // 组别总开关，如果禁用，则隐藏所有的组别信息
            findViewById(R.id.group_reveal).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.group_name).setVisibility(View.GONE);
            findViewById(R.id.group_reveal).setVisibility(View.GONE);
        }
    }

    public UserInfoListView(Context context) {
        this(context, null);
    }

    public UserInfoListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserInfoListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        // Passing this as root attaches the inflated layout to this FrameLayout, so the returned
        // view is this view.
        View view = LayoutInflater.from(context).inflate(R.layout.view_user_info_list_layout, this);
        recyclerView = view.findViewById(R.id.recycler_view);
        teacherNameView = view.findViewById(R.id.main_teacher);
        memberCountView = view.findViewById(R.id.tv_student_count);
        shufflingCheckBox = view.findViewById(R.id.cb_shuffling);
        memberAdapter = new CourseMemberAdapter(members);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(memberAdapter);

        // Without a connected course no handler is attached, and the checkbox and rotate button
        // keep their layout visibility.
        if(CourseSession.getInstance().getConnectCourse() != null) {
            //只有老师才能设置轮询
            if (AppServices.getService(CourseMemberRepository.class).isStudent()) {
                shufflingCheckBox.setVisibility(View.GONE);
                view.findViewById(R.id.iv_change_stage).setVisibility(View.GONE);
            } else if (AppServices.getService(CourseMemberRepository.class).isTeacher()) {
                shufflingCheckBox.setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_change_stage).setVisibility(View.VISIBLE);
            } else {
                shufflingCheckBox.setVisibility(View.GONE);
                view.findViewById(R.id.iv_change_stage).setVisibility(View.VISIBLE);
            }

            // This is a click listener, not a checked-change listener, so setShuffling's
            // setChecked does not call setStageRotation.
            shufflingCheckBox.setOnClickListener(v -> onShufflingClick(v));

            view.findViewById(R.id.iv_close_all_mic).setOnClickListener(new BaseClickListener() {
                @Override
                protected void onClicked(View v) {
                    MemberStageController.setAllStageMics(false);
                }
            });

            view.findViewById(R.id.iv_open_all_mic).setOnClickListener(new BaseClickListener() {
                @Override
                protected void onClicked(View v) {
                    MemberStageController.setAllStageMics(true);
                }
            });

            view.findViewById(R.id.iv_resign_en_masse).setOnClickListener(new BaseClickListener() {
                @Override
                protected void onClicked(View v) {
                    MemberStageController.revokeAllMembers();
                }
            });

            view.findViewById(R.id.iv_change_stage).setOnClickListener(new BaseClickListener() {
                @Override
                protected void onClicked(View v) {
                    MemberStageController.rotateMembers();
                }
            });

            view.findViewById(R.id.iv_stage_praise).setOnClickListener(new BaseClickListener() {
                @Override
                protected void onClicked(View v) {
                    MemberStageController.sendPraiseForAll();
                }
            });
        }
    }


}
