/*
 * Lets the user change their nickname. initViews fills the field with the stored nickname,
 * remembers it as the original, and attaches a nickname filter and a 12-character limiter. A text
 * watcher enables save only for valid, non-empty names that differ from the stored nickname.
 * Saving validates again and closes if the name is unchanged. Otherwise it loads the
 * sensitive-word list, checks the name and submits it through the view model. On success the
 * in-memory user is updated, saved to the login database, and the activity finishes with
 * RESULT_OK. The soft keyboard is requested 400 ms after each resume.
 */
package com.jalnelia.aclass.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.utils.JsonTreeUtils;
import com.base.utils.ValueCallback;
import com.huomiao.ameeting.R;
import com.velnovio.base.android.SimpleTextWatcher;
import com.velnovio.data_module.ResultBuilder;
import com.velnovio.data_module.api.UserProvider;
import com.velnovio.data_module.enitiy.UserInfo;
import com.velnovio.framework.activity.BaseVMActivity;
import com.velnovio.login.database.LoginAccountDatabase;
import com.velnovio.proxy.AppServices;
import com.velnovio.utils.statusbar.StatusBarUtils;
import com.jalnelia.aclass.utils.LoginTypeUtils;
import com.jalnelia.aclass.utils.ToastUtils;
import com.jalnelia.aclass.utils.inputfilter.InputLengthLimiter;
import com.jalnelia.aclass.utils.inputfilter.NickNameInputFilter;
import com.jalnelia.aclass.utils.inputfilter.SensitiveWordChecker;
import com.jalnelia.aclass.view_model.MineViewModel;

import kotlin.Unit;

@Route(path = "/pxx/activity/EditNameActivity")
public class EditNameActivity extends BaseVMActivity<MineViewModel, ViewDataBinding> implements View.OnClickListener {

    private final String tag = EditNameActivity.class.getSimpleName();

    private EditText nameEdit;
    private String originalName;
    private SensitiveWordChecker nameChecker;

    /**
     * The layout is set directly with setContentView in onCreate, so none is given to the base
     * class.
     */
    @Override
    public Integer getLayoutId() {
        return null;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
    }


    /**
     * The provider is scoped to this activity, so each call returns the same view model instance.
     */
    public MineViewModel getViewModel() {
        return new ViewModelProvider(this).get(MineViewModel.class);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_title_right:
                String nickName = nameEdit.getText().toString();
                // Save rejects an empty or invalid name with a toast and clears the field.
                if (TextUtils.isEmpty(nickName) || !NickNameInputFilter.isValid(nickName)) {
                    ToastUtils.showToast(this, getString(R.string.str_invalid_nickname), 1);
                    nameEdit.setText("");
                    return;
                }
                // Compared with the text captured when the view was built; an unchanged name
                // closes the page without a request.
                if (originalName.equals(nickName)) {
                    finish();
                    return;
                }
                checkAndSubmitName(nickName);
                break;
            case R.id.editname_clear:
                nameEdit.setText("");
                break;
        }
    }

    /**
     * The word list is loaded on every submit through the reused checker. The name is sent only
     * when loading succeeds and no sensitive word matches; otherwise a toast names the step that
     * failed.
     */
    private void checkAndSubmitName(String nickName) {
        if (nameChecker == null) nameChecker = new SensitiveWordChecker();
        nameChecker.loadWords(new ValueCallback<Boolean>() {
            @Override
            public void onResult(Boolean loaded) {
                if (loaded) {
                    if (nameChecker.containsSensitiveWord(nickName))
                        ToastUtils.showToast(EditNameActivity.this, getString(R.string.remind_nickname_invalid), 1);
                    else
                        updateNickname(nickName);
                } else {
                    ToastUtils.showToast(EditNameActivity.this, getString(R.string.down_sensi_failed), 0);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTranslucent(this);
        StatusBarUtils.setDarkText(this, true);
        setContentView(R.layout.activity_editname);
        // Called after setContentView so the view exists; it pads the root for the status bar the
        // translucent setting lets the layout draw under.
        StatusBarUtils.applyStatusBarPadding(findViewById(R.id.edit_parent));
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released and cleared so the checker created on submit does not outlive the activity.
        if (nameChecker != null) {
            nameChecker.release();
            nameChecker = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The delay gives the window time to take focus before the keyboard is requested;
        // showKeyboard returns if the activity was destroyed meanwhile.
        nameEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(nameEdit);
            }
        }, 400);
    }

    protected void initViews() {
        findViewById(R.id.common_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.common_title);
        final TextView rightButton = (TextView) findViewById(R.id.common_title_right);
        final ImageView clearButton = (ImageView) findViewById(R.id.editname_clear);
        nameEdit = (EditText) findViewById(R.id.editname_edit);
        nameEdit.setText(AppServices.getService(UserProvider.class).getUserInfo().getNickName());
        nameEdit.setSelection(nameEdit.getText().length());
        // Captured after the cursor is moved to the end; it serves as the baseline for the
        // unchanged-name check on save.
        originalName = nameEdit.getText().toString();
        title.setText(R.string.str_set_name);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        // The initial state checks only for emptiness, so a non-empty current name starts enabled;
        // the watcher applies the stricter rules from the first edit on.
        if (TextUtils.isEmpty(nameEdit.getText())) {
            rightButton.setEnabled(false);
            rightButton.setTextColor(getResources().getColor(R.color.color_5203b5ad));
        } else {
            rightButton.setEnabled(true);
            rightButton.setTextColor(getResources().getColor(R.color.color_03b5ad));
        }
        nameEdit.setFilters(new InputFilter[]{new NickNameInputFilter()});
        InputLengthLimiter limit = new InputLengthLimiter(12);
        limit.attach(nameEdit);
        nameEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Save is enabled only when the text is non-empty, differs from the stored
                // nickname and passes validation. Retyping the current name disables it again.
                if (s.length() > 0 && !s.toString().equals(AppServices.getService(UserProvider.class).getUserInfo().getNickName())
                        && NickNameInputFilter.isValid(s.toString())) {
                    rightButton.setEnabled(true);
                    rightButton.setTextColor(getResources().getColor(R.color.theme_blue));
                } else {
                    rightButton.setEnabled(false);
                    rightButton.setTextColor(getResources().getColor(R.color.color_5203b5ad));
                }
                if (s.length() > 0)
                    clearButton.setVisibility(View.VISIBLE);
                else
                    clearButton.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * 显示软键盘
     */
    public void showKeyboard(EditText editText) {
        // Guards the delayed call, which can run after the activity is gone.
        if (isDestroyed())
            return;
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            editText.requestFocus();
            imm.showSoftInput(editText, 0);
        }
    }

    /**
     * Updates the in-memory nickname first so the JSON saved to the account database contains it;
     * a login type code of zero or below is stored as 2. It returns null where the Kotlin callback
     * expects Unit.
     */
    private Unit onNameUpdated(String nickname, Object result) {
        AppServices.getService(UserProvider.class).getUserInfo().setNickName(nickname);
        LoginAccountDatabase loginDatabase = new LoginAccountDatabase(this);
        UserInfo user = AppServices.getService(UserProvider.class).getUserInfo();
        int loginType = LoginTypeUtils.toLoginTypeCode(LoginTypeUtils.getInstance().getLoginType());
        loginDatabase.saveAccount(loginType <= 0 ? 2 : loginType, JsonTreeUtils.toJson(user));
        setResult(RESULT_OK);
        finish();
        ToastUtils.showToastRes(this, R.string.finish_edit_name, 0);
        return null;
    }

    private Unit onUpdateResult(String nickname, ResultBuilder builder) {
        // Only the success branch is registered on the builder.
        builder.onSuccess(result -> onNameUpdated(nickname, result));
        return null;
    }

    /**
     * ForceEditNameActivity overrides this to route success to its own handler.
     */
    protected void updateNickname(final String nickname) {
        getViewModel().modifyNickName(nickname, builder -> onUpdateResult(nickname, builder));
    }
}
