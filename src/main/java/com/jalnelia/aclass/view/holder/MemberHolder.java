/*
 * Binds a row for a non-assistant member with the item_user_info layout under view type 0. convert
 * writes the name and the group column, then calls bindMemberState to set each toggle's checked
 * and enabled state from the member. It then attaches click handlers that send the toggle's new
 * state, or the action, to MemberStageController. The handlers are replaced on every convert, so
 * each one captures the member bound to the row at that time. AdminMemberHolder extends this class
 * and reuses bindMemberState and findToggle.
 */
package com.jalnelia.aclass.view.holder;

import android.view.View;
import android.widget.ToggleButton;

import com.base.AppContext;
import com.base.utils.BaseClickListener;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.huomiao.ameeting.R;
import com.velnovio.data_module.enitiy.CourseMember;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.utils.ToastUtils;
import com.jalnelia.rtc.MemberStageController;

public class MemberHolder extends BaseItemProvider<CourseMember, BaseViewHolder> {
    @Override
    public void convert(BaseViewHolder helper, final CourseMember item, int position) {
        helper.setText(R.id.user_name, item.getNickName());

        // Three cases: a grouped member shows its group name; with group management on but no
        // group, an empty name column is kept; with it off, both group views are hidden.
        if (item.hasGroup()) {
            helper.getView(R.id.group_name).setVisibility(View.VISIBLE); // 组别总开关，如果禁用，则隐藏所有的组别信息
            helper.getView(R.id.group_reveal).setVisibility(View.VISIBLE);
            helper.setText(R.id.group_name, item.getGroupName());
        } else {

            // 如果启用了组别管理，无论是否有所属的组，都显示占位符
            if(AppContext.getInstance().isGroupEnabled()) {
                helper.getView(R.id.group_name).setVisibility(View.VISIBLE);
                helper.getView(R.id.group_reveal).setVisibility(View.GONE);
                // Clears any group name left over from a recycled row.
                helper.setText(R.id.group_name, "");
            } else {
                helper.getView(R.id.group_name).setVisibility(View.GONE);
                helper.getView(R.id.group_reveal).setVisibility(View.GONE);
            }
        }

        bindMemberState(helper, item);

        // 上讲台
        helper.getView(R.id.user_stage).setOnClickListener(new BaseClickListener() {
            @Override
            protected void onClicked(View v) {
                int uid = item.getUid();
                ToggleButton toggleButton = (ToggleButton) v;
                // The click has already flipped the toggle, so a failure always ends unchecked.
                if (!MemberStageController.setMemberOnStage(uid, toggleButton.isChecked())) {
                    // 操作失败则取消选中
                    toggleButton.setChecked(false);
                }
            }
        });

        // 共享屏幕
        helper.getView(R.id.user_group_stage).setOnClickListener(new BaseClickListener() {
            @Override
            protected void onClicked(View v) {
                int uid = item.getUid();
                ToggleButton toggleButton = (ToggleButton) v;
                // Same rollback as the stage toggle; bindMemberState disables this toggle while
                // the member is off stage or on the big stage.
                if (!MemberStageController.setMemberScreenShare(uid, toggleButton.isChecked())) {
                    // 操作失败则取消选中
                    toggleButton.setChecked(false);
                }
            }
        });

        // 管理画板权限
        helper.getView(R.id.user_auth).setOnClickListener(new BaseClickListener() {
            @Override
            protected void onClicked(View v) {
                int uid = item.getUid();
                ToggleButton toggleButton = (ToggleButton) v;
                if (!MemberStageController.setMemberBoardAuth(uid, toggleButton.isChecked())) {
                    // 操作失败则取消选中
                    toggleButton.setChecked(false);
                }
            }
        });

        // 管理麦克风
        helper.getView(R.id.user_mic).setOnClickListener(new BaseClickListener() {
            @Override
            protected void onClicked(View v) {
                // No rollback: the toggle keeps its clicked state.
                MemberStageController.setMemberVoiceEnabled(item.getUid(), ((ToggleButton)v).isChecked());
            }
        });

        helper.getView(R.id.user_bigstage).setOnClickListener(new BaseClickListener(){
            @Override
            protected void onClicked(View v) {
                // Non-teachers are stopped before any call is made.
                if (!CourseSession.isTeacher()) {
                    // 学生禁止上讲台，取消正在点击的动作
                    ToggleButton toggleButton = (ToggleButton) v;
                    toggleButton.setChecked(!toggleButton.isChecked());
                    ToastUtils.show(mContext, mContext.getString(R.string.admin_not_speak));
                    return;
                }

                int uid = item.getUid();
                ToggleButton toggleButton = (ToggleButton) v;
                // The controller's returned state wins: if it differs from the clicked state, the
                // toggle is flipped to match.
                if (MemberStageController.promoteMember(uid, toggleButton.isChecked()) != toggleButton.isChecked()) {
                    // 以操作结果为准
                    toggleButton.setChecked(!toggleButton.isChecked());
                }
            }
        });

        // 聊天
        helper.getView(R.id.user_chat).setOnClickListener(new BaseClickListener() {
            @Override
            protected void onClicked(View v) {
                // Sends the chat toggle's new state through setMemberGesture, with no rollback on
                // this call.
                MemberStageController.setMemberGesture(item.getUid(), ((ToggleButton)v).isChecked());
            }
        });

        // 点赞
        helper.getView(R.id.user_praise_img).setOnClickListener(new BaseClickListener() {
            @Override
            protected void onClicked(View v) {
                // The praise count shown is not changed here; it updates when the row is bound
                // again.
                MemberStageController.praiseMember(item.getUid());
            }
        });

        // 踢出会议室
        helper.getView(R.id.user_kick_out).setOnClickListener(v -> {
            // Calls kickOutMember at once for the member bound at this convert.
            MemberStageController.kickOutMember(item.getUid());
        });

    }

    /**
     * Besides the cast, marks the toggle selected; AdminMemberHolder's handlers return early
     * unless the toggle is selected.
     */
    protected ToggleButton findToggle(BaseViewHolder helper, int id) {
        ToggleButton button = (ToggleButton) helper.getView(id);
        button.setSelected(true);
        return button;
    }

    /**
     * 绑定成员状态
     * 这些操作比较多且一致，全部写在基类中
     */
    protected void bindMemberState(BaseViewHolder helper, CourseMember item) {

        // Checked states mirror the member flags; setChecked does not fire the click handlers, so
        // binding sends nothing to MemberStageController.
        findToggle(helper, R.id.user_stage).setChecked(item.isOnStageVideo());
        findToggle(helper, R.id.user_group_stage).setChecked(item.isSameGroup());
        findToggle(helper, R.id.user_auth).setChecked(item.hasControlAuth());
        findToggle(helper, R.id.user_mic).setChecked(item.isSpeaker());
        findToggle(helper, R.id.user_bigstage).setChecked(item.isBigStage());

        // For assistants the chat toggle is disabled and its checked state is not set; rows under
        // type 0 hold only non-assistants, so that branch runs for AdminMemberHolder rows.
        if(!item.isAssistant()) {
            findToggle(helper, R.id.user_chat).setChecked(item.isChatEnabled());
        } else {
            findToggle(helper, R.id.user_chat).setEnabled(false);
        }

        // 只有上臺成員，才有麥克風選項
        if(!item.isOnStageVideo()) {
            // Only board permission, mic and screen share depend on stage; the stage and big-stage
            // toggles keep whatever enabled state they had.
            helper.getView(R.id.user_auth).setEnabled(false);
            helper.getView(R.id.user_mic).setEnabled(false);
            helper.getView(R.id.user_group_stage).setEnabled(false);
        } else {
            helper.getView(R.id.user_auth).setEnabled(true);
            helper.getView(R.id.user_mic).setEnabled(true);
            helper.getView(R.id.user_group_stage).setEnabled(!item.isBigStage()); // 如果混流人，自动禁用“共享屏幕“
        }

        // Example: 3 praises show the praised icon and "3"; a count of zero or below shows the
        // normal icon and "0".
        if(!item.isAssistant()) {
            // 设置点赞数量
            if(item.getPraiseCount() > 0) {
                helper.getView(R.id.user_praise_img).setBackgroundResource(R.drawable.svg_classroom_icon_praise);
                helper.setText(R.id.user_praise_text, String.valueOf(item.getPraiseCount()));
            } else {
                // 没有点赞
                helper.getView(R.id.user_praise_img).setBackgroundResource(R.drawable.svg_users_list_btn_praise_normal);
                helper.setText(R.id.user_praise_text, "0");
            }
        }

    }

    @Override
    public int layout() {
        return R.layout.item_user_info;
    }

    @Override
    public int viewType() {
        // Must match the 0 that CourseMemberAdapter.getViewType returns for non-assistants.
        return 0;
    }


}
