/*
 * Binds a row for an assistant using the item_admin_info layout under view type 1, sharing
 * bindMemberState and findToggle with MemberHolder. It disables the kick-out toggle and shows
 * group placeholders without a group name. It then attaches stage, board-permission, mic and
 * big-stage handlers that pass the toggle's new state to MemberStageController.
 */
package com.jalnelia.aclass.view.holder;

import android.view.View;
import android.widget.ToggleButton;

import com.base.AppContext;
import com.base.utils.BaseClickListener;
import com.chad.library.adapter.base.BaseViewHolder;
import com.huomiao.ameeting.R;
import com.velnovio.data_module.enitiy.CourseMember;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.utils.ToastUtils;
import com.jalnelia.rtc.MemberStageController;

/**
 * Admin row. It overrides convert() without calling super, so the chat, praise, screen share and
 * kick-out listeners from MemberHolder are not attached here.
 */
public class AdminMemberHolder extends MemberHolder {
    @Override
    public void convert(BaseViewHolder helper, final CourseMember item, int position) {
        helper.setText(R.id.user_name, item.getNickName());

        bindMemberState(helper, item);

        ToggleButton kickOut = findToggle(helper, R.id.user_kick_out);
        kickOut.setEnabled(false);

        // Only visibility is set here; no group name text is written.
        if (item.hasGroup()) {
            helper.getView(R.id.group_place_holder).setVisibility(View.VISIBLE); // 组别总开关，如果禁用，则隐藏所有的组别信息
            helper.getView(R.id.group_reveal).setVisibility(View.VISIBLE);
        } else {
            // 如果启用了组别管理，无论是否有所属的组，都显示占位符
            if(AppContext.getInstance().isGroupEnabled()) {
                helper.getView(R.id.group_place_holder).setVisibility(View.VISIBLE);
                helper.getView(R.id.group_reveal).setVisibility(View.GONE);
            } else {
                helper.getView(R.id.group_place_holder).setVisibility(View.GONE);
                helper.getView(R.id.group_reveal).setVisibility(View.GONE);
            }
        }

        // 上讲台
        helper.getView(R.id.user_stage).setOnClickListener(v -> {
            // bindMemberState ran findToggle on this toggle, so it is selected and this guard
            // passes for every bound row.
            if (!v.isSelected()) {
                return;
            }

            int uid = item.getUid();
            ToggleButton toggleButton = (ToggleButton) v;
            // The click has already flipped the toggle, so a failed call always leaves it
            // unchecked, whether the user turned it on or off.
            if (!MemberStageController.setMemberOnStage(uid, toggleButton.isChecked())) {
                // 操作失败则取消选中
                toggleButton.setChecked(false);
            }
        });

        // 管理画板权限
        helper.getView(R.id.user_auth).setOnClickListener(v -> {
            if (!v.isSelected()) {
                return;
            }

            int uid = item.getUid();
            ToggleButton toggleButton = (ToggleButton) v;
            if (!MemberStageController.setMemberBoardAuth(uid, toggleButton.isChecked())) {
                // 操作失败则取消选中
                toggleButton.setChecked(false);
            }
        });

        // 管理麦克风
        helper.getView(R.id.user_mic).setOnClickListener(v -> {
            if (!v.isSelected()) {
                return;
            }
            // No rollback here: the toggle keeps its clicked state whatever the call does.
            MemberStageController.setMemberVoiceEnabled(item.getUid(), ((ToggleButton)v).isChecked());
        });

        helper.getView(R.id.user_bigstage).setOnClickListener(new BaseClickListener(){
            @Override
            protected void onClicked(View v) {
                // The teacher check comes before the isSelected guard, so a non-teacher's click is
                // always reverted with a toast.
                if (!CourseSession.isTeacher()) {
                    // 学生禁止上讲台，取消正在点击的动作
                    ToggleButton toggleButton = (ToggleButton) v;
                    toggleButton.setChecked(!toggleButton.isChecked());
                    ToastUtils.show(mContext, mContext.getString(R.string.admin_not_speak));
                    return;
                }

                if (!v.isSelected()) {
                    return;
                }

                int uid = item.getUid();
                ToggleButton toggleButton = (ToggleButton) v;
                // Example: the user checks the toggle and promoteMember returns false, so the
                // toggle is flipped back to unchecked.
                if (MemberStageController.promoteMember(uid, toggleButton.isChecked()) != toggleButton.isChecked()) {
                    // 以操作结果为准
                    toggleButton.setChecked(!toggleButton.isChecked());
                }
            }
        });
    }

    @Override
    public int layout() {
        return R.layout.item_admin_info;
    }

    @Override
    public int viewType() {
        // Must match the 1 that CourseMemberAdapter.getViewType returns for assistants.
        return 1;
    }
}
