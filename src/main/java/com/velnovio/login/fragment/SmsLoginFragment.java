/*
 * Checks the password login form and passes the account and password to the hosting activity,
 * which must be a SmsLoginActivity since requireActivity() is cast to it. initData fills the
 * fields from the arguments, shows any error queued before the views existed, sets the button
 * listener, and observes loginState of the activity-scoped SmsLoginViewModel through a
 * LoginResultHandler built on this fragment. onLoginClicked disables the button before requesting.
 */
package com.velnovio.login.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.velnovio.data_module.ResultBuilder;
import com.velnovio.data_module.ResultBuilderKt;
import com.velnovio.framework.fragment.BaseFragment;
import com.velnovio.login.R;
import com.velnovio.login.activity.SmsLoginActivity;
import com.velnovio.login.view.PrivacyCheckView;
import com.velnovio.login.view_model.SmsLoginViewModel;

import kotlin.Unit;

/**
 * 账号密码登录表单: 账号、密码都已填写且勾选隐私协议后交给 SmsLoginActivity.requestLogin
 */
public class SmsLoginFragment extends BaseFragment {

    private EditText accountEdit;
    private EditText passwordEdit;
    private TextView errorView;
    private Button loginButton;
    private PrivacyCheckView privacyCheckView;
    /**
     * 视图创建前收到的错误信息, 视图创建后显示
     */
    private String pendingError;

    /**
     * 参数 "phoneNumber" 回填账号, "passWord" 回填密码
     */
    public static SmsLoginFragment newInstance(Bundle bundle) {
        SmsLoginFragment fragment = new SmsLoginFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sms_login;
    }

    @Override
    protected void bindViews(View rootView) {
        accountEdit = rootView.findViewById(R.id.et_login_account);
        passwordEdit = rootView.findViewById(R.id.et_login_password);
        errorView = rootView.findViewById(R.id.tv_login_error);
        loginButton = rootView.findViewById(R.id.btn_login);
        privacyCheckView = rootView.findViewById(R.id.privacy_check_view);
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        if (args != null) {
            // A missing key gives null, which leaves the field empty.
            accountEdit.setText(args.getString("phoneNumber"));
            passwordEdit.setText(args.getString("passWord"));
        }
        // This runs after bindViews, so errorView exists now; clearing pendingError stops the
        // message from showing again on a later initData.
        if (pendingError != null) {
            showErrorMessage(pendingError);
            pendingError = null;
        }
        setupListeners();
        // Scoped to the activity, so every fragment of that activity that asks the same provider
        // gets this one instance and its loginState.
        SmsLoginViewModel viewModel = new ViewModelProvider(requireActivity()).get(SmsLoginViewModel.class);
        ResultBuilderKt.observeResult(viewModel.getLoginState(), this, new LoginResultHandler(this));
    }

    @Override
    public void setupListeners() {
        loginButton.setOnClickListener(v -> onLoginClicked());
    }

    private void onLoginClicked() {
        // Only the account is trimmed: "  abc " becomes "abc", and an account of only spaces
        // counts as empty. The password is sent exactly as typed.
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(account)) {
            showErrorMessage(getString(R.string.str_login_account_empty));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showErrorMessage(getString(R.string.str_login_password_empty));
            return;
        }
        // Validation failures above return before the button is touched; only this block disables
        // it.
        privacyCheckView.runIfChecked(() -> {
            errorView.setVisibility(View.GONE);
            // 等待登录结果期间不可重复点击, 见 onLoginResult
            loginButton.setEnabled(false);
            ((SmsLoginActivity) requireActivity()).requestLogin(account, password);
            // A Java lambda standing for a Kotlin function that returns Unit must return
            // Unit.INSTANCE itself.
            return Unit.INSTANCE;
        });
    }

    /**
     * 登录结果 (成功或失败) 到达后恢复登录按钮
     */
    public void onLoginResult(ResultBuilder loginState) {
        // The state is not read: success and failure alike make the button clickable again.
        loginButton.setEnabled(true);
    }

    public void showErrorMessage(String message) {
        // errorView is null until bindViews has run; a message that arrives earlier is held, and
        // only the latest such message is kept.
        if (errorView == null) {
            pendingError = message;
            return;
        }
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }
}
