/*
 * Settings screen with a title, a back button, logout and account cancellation. Logout asks for
 * confirmation first; confirming logs out through the account service, closes the dialog and
 * finishes the activity. Account cancellation opens its own route directly, with no confirmation
 * on this screen.
 */
package com.jalnelia.aclass.fragment;

import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.common.extensions.RouterExtKt;
import com.base.view.CommonDialog;
import com.huomiao.ameeting.R;
import com.velnovio.proxy.AppServices;
import com.jalnelia.aclass.utils.BaseClickListener;

@Route(path = "/pxx/SETTING")
public class SettingFragment extends BaseFragment   {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_new_setting;
    }

    /**
     * A new dialog is built on each tap. Only confirm gets a listener here; the dialog is
     * dismissed before the activity is finished so it does not outlive its window.
     */
    private void showLogoutDialog() {
        CommonDialog dialog = new CommonDialog(activity, R.style.CommonDialog);
        dialog.setMessage(getString(R.string.str_logout_sure));
        dialog.setTitleVisible(false);
        dialog.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppServices.getAccountService().logout();
                dialog.dismiss();
                getActivity().finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void initViews(View view) {
        TextView title = view.findViewById(R.id.common_title);
        title.setText(getResources().getString(R.string.str_setting));
        view.findViewById(R.id.common_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostActivity.finish();
            }
        });

        view.findViewById(R.id.login_out).setOnClickListener(new BaseClickListener() {
            @Override
            protected void onViewClick(View v) {
                showLogoutDialog();
            }
        });
        view.findViewById(R.id.btn_unregister).setOnClickListener(new BaseClickListener() {
            @Override
            protected void onViewClick(View v) {
                RouterExtKt.navigate(com.alibaba.android.arouter.launcher.ARouter.getInstance(), hostActivity, "/pxx/CANCELLED_ACCOUNT");
            }
        });
    }
}
