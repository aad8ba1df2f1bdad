/*
 * A nickname editor with no way back. The back button is hidden, and a successful update saves the
 * account like the parent does, then opens the main route and finishes, with no result code or
 * toast.
 */
package com.jalnelia.aclass.activity;

import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.utils.JsonTreeUtils;
import com.huomiao.ameeting.R;
import com.velnovio.data_module.ResultBuilder;
import com.velnovio.data_module.api.UserProvider;
import com.velnovio.data_module.enitiy.UserInfo;
import com.velnovio.login.database.LoginAccountDatabase;
import com.velnovio.proxy.AppServices;
import com.jalnelia.aclass.utils.LoginTypeUtils;

import kotlin.Unit;

@Route(path = "/pxx/activity/ForceEditNameActivity")
public class ForceEditNameActivity extends EditNameActivity{

    private final String tag = ForceEditNameActivity.class.getSimpleName();

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        // Hidden after the parent has set up the view and wired its click listener.
        super.initViews();
        findViewById(R.id.common_back).setVisibility(View.GONE);
    }

    /**
     * Private, so it does not override the parent's handler; it is reached only through this
     * class's updateNickname.
     */
    private Unit onNameUpdated(String nickname, Object result) {
        AppServices.getService(UserProvider.class).getUserInfo().setNickName(nickname);
        LoginAccountDatabase loginDatabase = new LoginAccountDatabase(this);
        UserInfo user = AppServices.getService(UserProvider.class).getUserInfo();
        int loginType = LoginTypeUtils.toLoginTypeCode(LoginTypeUtils.getInstance().getLoginType());
        loginDatabase.saveAccount(loginType <= 0 ? 2 : loginType, JsonTreeUtils.toJson(user));
        ARouter.getInstance().build("/pxx/activity/mainActivity").navigation();
        finish();
        return null;
    }

    private Unit onUpdateResult(String nickname, ResultBuilder builder) {
        builder.onSuccess(result -> onNameUpdated(nickname, result));
        return null;
    }

    /**
     * This override switches success handling to this class's private methods; without it the
     * parent's would run.
     */
    @Override
    protected void updateNickname(final String nickname) {
        getViewModel().modifyNickName(nickname, builder -> onUpdateResult(nickname, builder));
    }
}
