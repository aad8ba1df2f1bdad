/*
 * Launch entry point that decides where to go next. In debug builds, an ACTION_MAIN intent
 * carrying data installs the APK at that data path. A launcher start into a task where this is not
 * the root simply finishes. Otherwise, users with no saved account go to PrivacyActivity, and the
 * rest go to StartupActivity after host info is initialized. In both routes the intent's clip data
 * and data URI travel in a bundle, with read-URI permission granted, and this activity then
 * finishes.
 */
package com.jalnelia.aclass.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.huomiao.ameeting.R;
import com.velnovio.framework.activity.BaseActivity;
import com.velnovio.proxy.AppServices;
import com.jalnelia.aclass.utils.ApkInstallHelper;
import com.jalnelia.rtc.youke.VideoLog;

import me.jessyan.autosize.internal.CancelAdapt;

public class SlashActivity extends BaseActivity implements CancelAdapt {

    /**
     * Set only on the debug install path in onCreate; onActivityResult uses it to resume that
     * install.
     */
    ApkInstallHelper installer;

    @Override
    public boolean enableUiAdapter() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Resumes the pending install for request 1009 on API 26 and above, only once the system
        // reports that installing packages is allowed.
        if (requestCode == 1009 && AppServices.isDebug()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (getPackageManager().canRequestPackageInstalls()) {
                    installer.continueInstall();
                }
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slash);
        Intent intent = getIntent();
        String action = intent.getAction();

        Bundle bundle = new Bundle();
        bundle.putParcelable("CLIP_DATA", intent.getClipData());
        bundle.putParcelable("uri_data", intent.getData());
        //程序安装测试入口，通过拉起该Activity传入参数进行安装
        if (AppServices.isDebug() && intent.getData() != null && !TextUtils.isEmpty(action) && action.equals(Intent.ACTION_MAIN)) {
            installer = new ApkInstallHelper(this);
            installer.install(intent.getData().getPath());
            return;
        }
        // When this is not the task root, only a plain launcher start is finished; any other
        // intent still continues to routing.
        if (!isTaskRoot()) {
            VideoLog.e("SlashActivity", "this activity is not root");
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }
        //未保存账号时先进入隐私协议页面
        String account = AppServices.getKeyValueStore().getString("user_account");
        if (TextUtils.isEmpty(account)) {
            ARouter.getInstance().build("/pxx/activity/PrivacyActivity").withAction(action).with(bundle).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).navigation();
        } else {
            AppServices.getHostInfoService().initialize();
            ARouter.getInstance().build("/pxx/activity/StartupActivity").withAction(action).with(bundle).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).navigation();
        }
        finish();
    }
}
