/*
 * Shows the privacy agreement dialog on launch. Once the user agrees, it initializes host info,
 * forwards the launching intent's action and extras to StartupActivity, and finishes. The dialog
 * is a fragment obtained through the router.
 */
package com.jalnelia.aclass.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.utils.Callback;
import com.huomiao.ameeting.R;
import com.velnovio.framework.activity.BaseActivity;
import com.velnovio.proxy.AppServices;
import com.jalnelia.aclass.fragment.PrivacyDialogFragment;

@Route(path = "/pxx/activity/PrivacyActivity")
public class PrivacyActivity extends BaseActivity {

    private PrivacyDialogFragment privacyDialog;

    /**
     * At most one dialog is referenced. Any earlier one is dismissed and dropped before a new
     * one is built.
     */
    public void showPrivacyDialog(final Callback callback){
        if (privacyDialog != null) {
            privacyDialog.dismiss();
            privacyDialog = null;
        }
        privacyDialog = (PrivacyDialogFragment) ARouter.getInstance()
                .build("/login/activity/PrivacyDialogFragment").navigation();
        // With a null callback the dialog is still shown, but no agree handler is set here.
        if(callback != null){
            privacyDialog.setAgreeCallback(callback);
        }
        privacyDialog.showPrivacyDialog(getSupportFragmentManager());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slash);
        Intent intent = getIntent();
        final String action = intent.getAction();
        showPrivacyDialog(new Callback() {
            @Override
            public void call() {
                AppServices.getHostInfoService().initialize();
                // Passes the original action and extras on, including the CLIP_DATA and uri_data
                // bundle that SlashActivity routes here with.
                ARouter.getInstance().build("/pxx/activity/StartupActivity").withAction(action).with(intent.getExtras()).navigation();
                finish();
            }
        });
    }
}
