/*
 * Runs the SMS login screen. In onCreate it reads the stored server environment and the account
 * record saved for it, then either starts a token login at once or builds the window with a
 * SmsLoginFragment. Login states from the view model reach bindResultBuilder through
 * ResultBuilderCallback. On success the user is posted, saved to LoginAccountDatabase and routed
 * to the main page or the nickname page; on error the window is built if needed and the fragment
 * shows the message. Fragment changes made after state is saved are queued and run in
 * onPostResume, and in debug builds seven quick taps open an environment switch popup.
 */
package com.velnovio.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.utils.JsonTreeUtils;
import com.velnovio.data_module.ResultBuilder;
import com.velnovio.data_module.ResultBuilderKt;
import com.velnovio.data_module.enitiy.UserInfo;
import com.velnovio.data_module.global.UserLiveData;
import com.velnovio.framework.activity.BaseVMActivity;
import com.velnovio.login.R;
import com.velnovio.login.database.LoginAccountDatabase;
import com.velnovio.login.fragment.SmsLoginFragment;
import com.velnovio.login.view.EnvSwitchPopup;
import com.velnovio.login.view.PrivacyCheckView;
import com.velnovio.login.view_model.SmsLoginViewModel;
import com.velnovio.proxy.AppServices;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

@Route(path = "/login/activity/SmsLoginActivity")
public class SmsLoginActivity extends BaseVMActivity<SmsLoginViewModel, ViewDataBinding> implements EnvSwitchPopup.EnvSelectListener{

    /**
     * Replaced by each showSmsFragment call. onLoginError skips showing the message while this is
     * still null.
     */
    private SmsLoginFragment smsFragment;
    //环境选择
    private int serverId = 1;
    /**
     * Created only in initWindow, so it stays null while only the auto-login path has run.
     * openBackDoor posts the counter reset on it.
     */
    private Handler handler;
    private EnvSwitchPopup serverPopup;
    /**
     * Filled from the saved record in onCreate, then overwritten by any login_account extra.
     * showSmsFragment hands it to the fragment.
     */
    private String phoneNumber;
    /**
     * Set only from a login_account extra, and passed on as passWord only when it is non-empty.
     */
    private String password;
    private LoginAccountDatabase accountDatabase = new LoginAccountDatabase(this);

    /**
     * Becomes true once initWindow runs. onLoginError checks it so that a failed auto-login builds
     * the window only once.
     */
    private boolean viewInitialized = false;

    /**
     * Counts quick taps for openBackDoor. It returns to 0 after 200 ms pass without a tap, or once
     * the popup opens.
     */
    private int backDoorClickCount = 0;

    private Runnable backDoorRunnable = this::resetBackDoorCounter;

    /**
     * Deferred fragment actions. onPostResume runs only the last one and clears the list, so any
     * earlier queued actions are dropped.
     */
    private List<Runnable> pendingActions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取缓存
        serverId = AppServices.getKeyValueStore().getInt("server_id", serverId);
        AppServices.getServerUrlProvider().setEnvironment(serverId);
        UserInfo userInfo = getSavedUserInfo();
        if (userInfo != null) {
            // Uses the phone field when the account field is empty, the same preference
            // readLoginAccount applies.
            if (  TextUtils.isEmpty(userInfo.getAccount())) {
                phoneNumber = userInfo.getPhone();
            }else {
                phoneNumber = userInfo.getAccount();
            }
        }
        // Runs after the saved record is read, so an account passed in the intent takes precedence
        // over it.
        readLoginAccount(getIntent());
        // StartupActivity asks for a login with the saved account's token; the window is built
        // only if that fails (onLoginError).
        if (getIntent().getBooleanExtra("auto_login", false) && userInfo != null) {
            // The window is left unbuilt here. onLoginError builds it on failure, while success
            // finishes the activity without ever showing it.
            getViewModel().loginWithToken(phoneNumber, userInfo.getToken());
            return;
        }
        initWindow();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the fragment in the container with one built from the new intent's account.
        readLoginAccount(intent);
        showSmsFragment();
    }

    private void initWindow() {
        viewInitialized = true;
        handler = new Handler();
        setContentView(R.layout.activity_sms_login);
        com.base.common.utils.ActivityUtils.setup(this);
        com.velnovio.utils.statusbar.StatusBarUtils.setTranslucent(this);
        com.velnovio.utils.statusbar.StatusBarUtils.setDarkText(this, true);
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            // When fm.isStateSaved() is true, showing the fragment is deferred to onPostResume.
            if (fm.isStateSaved()) {
                runAfterResume(new Runnable() {
                    @Override
                    public void run() {
                        showSmsFragment();
                    }
                });
            } else {
                showSmsFragment();
            }
        }
    }

    /**
     * 读取Intent参数
     */
    private void readLoginAccount(Intent intent) {
        // A missing extra leaves both phoneNumber and password unchanged.
        UserInfo userInfo = (UserInfo) intent.getSerializableExtra("login_account");
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.getAccount())) {
                phoneNumber = userInfo.getAccount();
                this.password = userInfo.getAccountPassword();
            } else {
                phoneNumber = userInfo.getPhone();
                this.password = userInfo.getPhonePassword();
            }
        }
    }

    private void showSmsFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phoneNumber);
        if (!TextUtils.isEmpty(password)) {
            bundle.putString("passWord", password);
        }
        // Creates a new fragment on each call. The transaction uses replace without
        // addToBackStack, so this fragment never goes on the back stack.
        smsFragment = SmsLoginFragment.newInstance(bundle);
        // A commit is not allowed after state is saved, which is why initWindow queues this call
        // in that case.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, smsFragment)
                .commit();
    }

    private void runAfterResume(Runnable runnable) {
        pendingActions.add(runnable);
    }

    /**
     * 保存用户信息
     */
    private void saveLoginState(UserInfo userInfo) {
        // Turns the stored auto_login flag on and stores the current environment, so the next
        // onCreate reads the same server_id.
        AppServices.getKeyValueStore().putBoolean("auto_login", true);
        AppServices.getKeyValueStore().putInt("server_id", serverId);
        // The record key is the cache service's key for this environment, or 2 when that key is
        // zero or less. For example, a key of 0 stores the record under 2.
        int bServerId = AppServices.getCacheService().getAccountKey(serverId);
        if (bServerId <= 0) {
            bServerId = 2;
        }
        // Inserts or updates depending on whether a record already exists under the key, so each
        // key holds one JSON-encoded UserInfo.
        if (accountDatabase.query(bServerId) == null) {
            accountDatabase.insert(bServerId, JsonTreeUtils.toJson(userInfo));
        } else {
            accountDatabase.update(bServerId, JsonTreeUtils.toJson(userInfo));
        }
    }

    /**
     * 获取用户信息
     */
    @Nullable
    public UserInfo getSavedUserInfo() {
        // Must follow the same key rule as saveLoginState. Here serverId is the value onCreate
        // read from storage.
        int bServerId = AppServices.getCacheService().getAccountKey(serverId);
        // The same fallback as saveLoginState, so a record saved under key 2 is read back.
        if (bServerId <= 0) {
            bServerId = 2;
        }
        String actResult = null;
        // A failing query is printed and treated as no record, so the method returns null.
        try {
            actResult = accountDatabase.query(bServerId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UserInfo userInfo = null;
        // Null or empty text also yields a null UserInfo.
        if (!TextUtils.isEmpty(actResult)) {
            userInfo = JsonTreeUtils.INSTANCE.fromJson(actResult, UserInfo.class);
        }
        return userInfo;
    }

    @Override
    public void preInit() {
        super.preInit();
        // Observes the view model's login state with this activity as the owner. Each emitted
        // ResultBuilder goes to bindResult.
        ResultBuilderKt.observeResult(getViewModel().getLoginState(), this, new ResultBuilderCallback(this));
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
    }

    public SmsLoginViewModel getViewModel() {
        // ViewModelProvider scopes the view model to this activity, so every call returns the same
        // instance that preInit observes.
        return new ViewModelProvider(this).get(SmsLoginViewModel.class);
    }

    @Nullable
    @Override
    public Integer getLayoutId() {
        // Returns no layout id, because initWindow sets the layout itself and only when the window
        // is needed.
        return null;
    }

    /**
     * Called by SmsLoginUserCallback on success; it passes the user through handleLoginSuccess to
     * onLoginSuccess.
     */
    public Unit onLoginResult(final UserInfo user) {
        handleLoginSuccess(user);
        return null;
    }

    public void onLoginSuccess(UserInfo user) {
        // postValue hands the user to observers later on the main thread, while the record and the
        // user_account key are written right away.
        UserLiveData.Companion.getInstance().postValue(user);
        saveLoginState(user);
        AppServices.getKeyValueStore().putString("user_account", user.getAccount());
        // 跳主页或去强制修改昵称页面
        String nickName = user.getNickName();
        // The pattern matches one or more ASCII letters or characters from U+4E00 to U+9FA5. For
        // example, "Alice" or an all-Chinese name goes to the main page, while "Alice1", "A B" or
        // an empty name goes to the nickname page.
        String regex = "^[a-zA-Z\u4e00-\u9fa5]+$";
        Pattern pattern = Pattern.compile(regex);
        // true表示只包含中文或字母
        if (pattern.matcher(nickName).matches()) {
            // 跳主页
            ARouter.getInstance().build("/pxx/activity/mainActivity").navigation();
        } else {
            // 跳去强制修改昵称页面
            ARouter.getInstance().build("/pxx/activity/ForceEditNameActivity").navigation();
        }
        // The login screen closes after either route has been started.
        finish();
    }

    public Unit bindResult(ResultBuilder loginState) {
        bindResultBuilder(loginState);
        return null;
    }

    public void requestLogin(String account, String password) {
        // Starts a password login on the activity-scoped view model that preInit observes.
        getViewModel().login(account, password);
    }

    private Unit handleLoginSuccess(UserInfo user) {
        onLoginSuccess(user);
        return null;
    }

    private Boolean onLoginError(Integer statusCode, String errorMessage, Throwable cause) {
        // A failed auto-login arrives here before any window exists, so the window and fragment
        // are built now. If showing the fragment was deferred to onPostResume, smsFragment is
        // still null and the message is not shown.
        if (!viewInitialized) {
            initWindow();
        }

        if (smsFragment != null) {
            smsFragment.showErrorMessage(errorMessage);
        }

        return true;
    }

    private Unit bindResultBuilder(ResultBuilder loginStates) {
        // Registers both handlers on each emitted state: success goes through SmsLoginUserCallback
        // and errors go to onLoginError.
        loginStates.onSuccess(new SmsLoginUserCallback(this));
        loginStates.onError((Function3<Integer, String, Throwable, Boolean>) (statusCode, errorMessage, cause) -> onLoginError(statusCode, errorMessage, cause));
        return null;
    }

    @Override
    public int eyeProtectColor() {
        return R.color.color_eye_protect;
    }

    private void popFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // Uses the same deferral as initWindow: once state is saved, the pop is queued for
        // onPostResume.
        if (fm.isStateSaved()) {
            runAfterResume(new Runnable() {
                @Override
                public void run() {
                    getSupportFragmentManager().popBackStack();
                }
            });
        } else {
            fm.popBackStack();
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            // When getBackStackEntryCount() is positive, back goes to popFragment and the activity stays open.
            if (fm.getBackStackEntryCount() > 0) {
                popFragment();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (pendingActions != null) {
            if (!pendingActions.isEmpty()) {
                // Runs only the last queued action, then clears the list. For example, with a show
                // queued and then a pop, only the pop runs.
                pendingActions.get(pendingActions.size() - 1).run();
                pendingActions.clear();
            }
        }
    }

    @Override
    public void onEnvSelected(int id) {
        // serverId accepts any id, but only 0, 1 and 2 are stored and shown in a toast. Any other
        // id still switches the environment for this session.
        serverId = id;
        switch (id) {
            case 0:
                AppServices.getKeyValueStore().putInt("server_id", 0);
                Toast.makeText(this, getString(R.string.env_default), Toast.LENGTH_SHORT).show();
                break;
            case 1:
                AppServices.getKeyValueStore().putInt("server_id", 1);
                Toast.makeText(this, getString(R.string.env_alpha), Toast.LENGTH_SHORT).show();
                break;
            case 2:
                AppServices.getKeyValueStore().putInt("server_id", 2);
                Toast.makeText(this, getString(R.string.env_stage), Toast.LENGTH_SHORT).show();
                break;
        }
        AppServices.getServerUrlProvider().setEnvironment(serverId);
        // After switching, the stored auto_login flag is turned off and the cache service is
        // cleared.
        AppServices.getKeyValueStore().putBoolean("auto_login", false);
        AppServices.getCacheService().clear();

    }

    public void openBackDoor(View view) {
        //只能debug包使用
        if (!AppServices.isDebug()) {
            return;
        }
        if (backDoorClickCount < 0) {
            return;
        }
        // Each tap before the seventh restarts a 200 ms timer that resets the count, so seven
        // taps, each within 200 ms of the last, are needed. For example, six fast taps, a 300 ms
        // pause, then one tap leaves the count at 1.
        backDoorClickCount++;
        if (backDoorClickCount >= 7) {
            // The popup is created once and reused, and its selected entry is refreshed from
            // serverId on each opening.
            if (serverPopup == null) {
                serverPopup = new EnvSwitchPopup(this, view, this);
            }
            serverPopup.setSelectedEnv(serverId);
            view.setEnabled(false);
            serverPopup.showAsDropDown(view, view.getWidth(), view.getHeight() / 2, Gravity.END | Gravity.CENTER_VERTICAL);
            // The count is reset after opening, so the next opening again needs seven taps.
            backDoorClickCount = 0;
        } else {
            handler.removeCallbacks(backDoorRunnable);
            handler.postDelayed(backDoorRunnable, 200);
        }
    }

    private void resetBackDoorCounter() {
        if (backDoorClickCount > 0) {
            backDoorClickCount = 0;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup is dismissed, and the field cleared, only while it is showing.
        if (serverPopup != null) {
            if (serverPopup.isShowing()) {
                serverPopup.dismiss();
                serverPopup = null;
            }
        }
        //清除隐私协议勾选状态
        PrivacyCheckView.Companion.getCheckBoxes().clear();
        // The agreement state lives in PrivacyCheckView's companion object, which is static and
        // outlives this activity, so it is reset here.
        PrivacyCheckView.Companion.setAgreementChecked(false);
    }
}
