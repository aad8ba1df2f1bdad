/*
 * Runs account cancellation: the agree box enables the cancel button, a tap asks for confirmation,
 * and confirming calls MineViewModel.unregister. The unregister result is observed through
 * CancelAccountResultCallback, which hands each ResultBuilder to handleUnregisterResult. That
 * method registers CancelAccountObjectCallback for success and onUnregisterError for failure. On
 * success the fragment stores "0" under "user_account", sends a "TokenInvalid" broadcast to one
 * package and finishes the host. Error code 85 shows the failure text.
 */
package com.jalnelia.aclass.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.activity.SingleFragmentActivity;
import com.base.view.CommonDialog;
import com.huomiao.ameeting.R;
import com.velnovio.data_module.ResultBuilder;
import com.velnovio.data_module.ResultBuilderKt;
import com.velnovio.data_module.api.UserProvider;
import com.velnovio.proxy.AppServices;
import com.jalnelia.aclass.YKApplication;
import com.jalnelia.aclass.utils.AppConfig;
import com.jalnelia.aclass.utils.DebouncedClickListener;
import com.jalnelia.aclass.utils.ToastUtils;
import com.jalnelia.aclass.view_model.MineViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

@Route(path = "/pxx/CANCELLED_ACCOUNT")
public class CancelAccountFragment extends BaseVmFragment<MineViewModel, ViewDataBinding> {
    private CheckBox agreeCheckBox;
    private View agreementView;
    private View unregisterButton;
    private View unregisterFailedView;
    private CommonDialog confirmDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_unregister;
    }

    @Override
    protected void bindViews(View view) {
        TextView title = view.findViewById(R.id.common_title);
        TextView remindText = view.findViewById(R.id.waring_tips);
        unregisterFailedView = view.findViewById(R.id.tv_unregister_failed);
        unregisterButton = view.findViewById(R.id.v_unregister);
        agreeCheckBox = view.findViewById(R.id.cb_agree);
        agreementView = view.findViewById(R.id.v_agreement);

        title.setText(R.string.str_unregister);
        // Formats the current user's phone from UserProvider into the warning text.
        remindText.setText(getResources().getString(R.string.str_account_unregister_remind, AppServices.getService(UserProvider.class).getUserInfo().getPhone()));

        view.findViewById(R.id.common_back).setOnClickListener(this::onBackClicked);
        agreeCheckBox.setOnCheckedChangeListener(this::onAgreeChecked);
        agreementView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onViewClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("url", AppConfig.getInstance().buildH5Url(AppServices.getAgreementUrls().getCancelledAgreementUrl()));
                bundle.putString("title", getString(R.string.user_cancelled_agreement));
                SingleFragmentActivity.start(getContext(), "/pxx/h5page", bundle);
            }
        });
        unregisterButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onViewClick(View view) {
                // Checked on the tap as well as through the enabled state set in onAgreeChecked,
                // so the dialog never opens while the box is unchecked.
                if (agreeCheckBox.isChecked()) {
                    showConfirmDialog(getString(R.string.str_remind_cancel_account));
                } else {
                    ToastUtils.showToast(getHostActivity(), R.string.str_unregister_agreement_remind, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public void initObservers() {
        super.initObservers();
        // Observes with this fragment as the lifecycle owner; each emitted ResultBuilder goes
        // through CancelAccountResultCallback to handleUnregisterResult.
        ResultBuilderKt.observe(getViewModel().getUnregisterResult(), this, new CancelAccountResultCallback(this));
    }

    private void onUnregisterSuccess() {
        unregisterFailedView.setVisibility(View.INVISIBLE);
        YKApplication.getInstance().saveValue("user_account", "0");
        ToastUtils.showToast(getHostActivity(), R.string.str_unregister_ok, Toast.LENGTH_SHORT);
        // 发送注销成功的广播
        Intent intent = new Intent();
        // setPackage limits delivery of this broadcast to receivers in the named package.
        intent.setAction("TokenInvalid");
        intent.setPackage("com.huomiao.ameeting");
        getHostActivity().sendBroadcast(intent);
        getHostActivity().finish();
    }

    private Unit onUnregisterSuccessOnUi(Object res) {
        // The UI work is posted through runOnUiThread, which runs it at once when already on the
        // main thread; null stands for Unit to the Kotlin caller.
        getHostActivity().runOnUiThread(this::onUnregisterSuccess);
        return null;
    }

    public Unit onUnregisterEvent(Object result) {
        return onUnregisterSuccessOnUi(result);
    }

    private Boolean onUnregisterError(Integer code, String message, Throwable throwable) {
        // Code 85 shows the failure view and any other code hides it; false is returned to
        // ResultBuilder's error handler.
        if (code == 85) {
            unregisterFailedView.setVisibility(View.VISIBLE);
        } else {
            unregisterFailedView.setVisibility(View.INVISIBLE);
        }
        return false;
    }

    private Unit handleUnregisterResult(ResultBuilder unregisterResult) {
        unregisterResult.onSuccess(new CancelAccountObjectCallback(this));
        unregisterResult.onError((Function3<Integer, String, Throwable, Boolean>) this::onUnregisterError);
        return null;
    }

    public Unit onUnregisterResultReceived(ResultBuilder unregisterResult) {
        return handleUnregisterResult(unregisterResult);
    }

    public MineViewModel getViewModel() {
        // ViewModelProvider keeps one MineViewModel per owner, so every call returns the same
        // instance, and the observed result and unregister share it.
        return new ViewModelProvider(this).get(MineViewModel.class);
    }

    private void onAgreeChecked(CompoundButton buttonView, boolean isChecked) {
        unregisterButton.setEnabled(isChecked);
    }

    private void onConfirmCancel(View view) {
        confirmDialog.dismiss();
        // The dialog is dismissed first in every case, and unregister runs only if the box is
        // still checked.
        if (agreeCheckBox.isChecked())
            doUnregister();
    }

    private void onDismissConfirm(View view) {
        confirmDialog.dismiss();
    }

    private void showConfirmDialog(String tips) {
        // Built once on first use and kept; not cancelable, so only its two buttons close it.
        if (confirmDialog == null) {
            confirmDialog = new CommonDialog(getHostActivity(), R.style.CommonDialog);
            confirmDialog.setCancelable(false);
        }
        // An open dialog is left as it is, so repeated taps don't stack; the message and both
        // button listeners are set again on each show.
        if (confirmDialog.isShowing()) return;
        confirmDialog.setMessage(tips);
        confirmDialog.setPositiveButton(this::onConfirmCancel);
        confirmDialog.setNegativeButton(this::onDismissConfirm);
        confirmDialog.show();
    }

    private void doUnregister() {
        getViewModel().unregister();
    }

    private void onBackClicked(View view) {
        getHostActivity().finish();
    }
}
