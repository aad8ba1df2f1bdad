package com.jalnelia.aclass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.huomiao.ameeting.R;
import com.velnovio.framework.activity.BaseActivity;
import com.velnovio.proxy.AppServices;
import com.velnovio.proxy.KeyValueStore;

/**
 * Start-up screen, reached once the privacy terms are agreed (and again when the main or course
 * screen is rebuilt by the system). It goes on to the login screen; when a login was saved
 * ("user_account" holds the account, not the "0" of a bare agreement) and "auto_login" is set,
 * the login screen is asked, through the "auto_login" extra, to log in again with the saved
 * account's token. The incoming action and extras are passed on.
 */
@Route(path = "/pxx/activity/StartupActivity")
public class StartupActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slash);
        KeyValueStore store = AppServices.getKeyValueStore();
        String account = store.getString("user_account");
        boolean autoLogin = store.getBoolean("auto_login", false)
                && !TextUtils.isEmpty(account) && !"0".equals(account);
        Intent intent = getIntent();
        ARouter.getInstance().build("/login/activity/SmsLoginActivity")
                .withAction(intent.getAction())
                .with(intent.getExtras())
                .withBoolean("auto_login", autoLogin)
                .navigation();
        finish();
    }
}
