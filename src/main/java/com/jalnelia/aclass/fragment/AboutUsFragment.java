/*
 * Shows the about page: it fills in the title, version text and company line, and routes taps on
 * the agreement, certificate and phone rows through one debounced listener. The agreement rows
 * open an H5 page through SingleFragmentActivity with a url and title bundle. The certificate row
 * opens the /pxx/QUALITY_CERTIFY route, and the phone row places a call, asking for CALL_PHONE
 * first when needed. Seven quick taps on v_backdoor copy the assets on a worker thread and reset
 * the cache. tapCount, tapHandler and resetTapRunnable carry the state of that tap sequence from
 * one tap to the next.
 */
package com.jalnelia.aclass.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.activity.SingleFragmentActivity;
import com.base.common.compat.CompatUtils;
import com.huomiao.ameeting.R;
import com.velnovio.base.utils.AppUtils;
import com.velnovio.base.utils.ScreenUtils;
import com.velnovio.proxy.AppServices;
import com.velnovio.utils.PermissionHelper;
import com.velnovio.utils.ThreadUtils;
import com.jalnelia.aclass.utils.AppConfig;
import com.jalnelia.aclass.utils.CacheUtils;
import com.jalnelia.aclass.utils.DebouncedClickListener;
import com.jalnelia.aclass.utils.FileDirs;
import com.jalnelia.aclass.utils.ToastUtils;

@Route(path = "/pxx/ABOUT_US")
public class AboutUsFragment extends BaseFragment {
    private TextView phoneText;
    private TextView companyNameText;
    private View backdoorView;
    /**
     * One debounced listener serves all four rows and picks the action by view id; any other id
     * falls through and does nothing.
     */
    private DebouncedClickListener itemClickListener = new DebouncedClickListener() {
        @Override
        protected void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.tv_user_agreement:
                    openUserAgreement();
                    break;
                case R.id.tv_privacy_agreement:
                    openPrivacyAgreement();
                    break;
                case R.id.v_quality_certificate:
                    SingleFragmentActivity.start(hostActivity, "/pxx/QUALITY_CERTIFY");
                    break;
                case R.id.right_phone_text:
                    callPhone();
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_about;
    }

    @Override
    protected void bindViews(View view) {
        ((TextView) view.findViewById(R.id.common_title)).setText(R.string.str_about_us);
        view.findViewById(R.id.common_back).setOnClickListener(this::onBackClicked);
        view.findViewById(R.id.tv_user_agreement).setOnClickListener(itemClickListener);
        view.findViewById(R.id.tv_privacy_agreement).setOnClickListener(itemClickListener);
        view.findViewById(R.id.v_quality_certificate).setOnClickListener(itemClickListener);
        // Kept as a field because callPhone reads the number from this view's text at call time,
        // not once at bind time.
        phoneText = (TextView) view.findViewById(R.id.right_phone_text);
        phoneText.setOnClickListener(itemClickListener);
        // Kept as a field so onCopyCompleted can re-enable the view after onVersionTapped disables
        // it.
        backdoorView = view.findViewById(R.id.v_backdoor);
        backdoorView.setOnClickListener(this::onVersionTapped);
        companyNameText = (TextView) view.findViewById(R.id.company_name);
        final TextView tvVersion = (TextView) view.findViewById(R.id.tv_version);
        tvVersion.setText(AppConfig.getInstance().getVersionText(true));

        // 判断是否需要处理导航栏
        boolean needHandleNavigationBar = false;
        // With the flag on, the margin is adjusted only in compat mode, whether or not a bar is
        // detected.
        if (AppServices.getFlagService().isEnabled() && CompatUtils.INSTANCE.isCompatMode()) {
            needHandleNavigationBar = true;
        }
        // Worked cases: flag off with a bar present gives true; flag on, not in compat mode, with
        // a bar present gives false; flag on in compat mode gives true even with no bar.
        if ((ScreenUtils.INSTANCE.hasNavigationBar(getActivity()) && !AppServices.getFlagService().isEnabled()) || needHandleNavigationBar) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) companyNameText.getLayoutParams();
            // The params object is changed in place, adding the bar height to the bottom margin so
            // the company line sits above the navigation bar.
            params.bottomMargin += ScreenUtils.INSTANCE.getNavigationBarHeight(getActivity());
        }

        String appPackageName = AppUtils.INSTANCE.getPackageInfo(getContext()).packageName;
        String companyNameStr = companyNameText.getText().toString();
        // Only for the two listed package names is the filing text appended after " | " to the
        // layout's company name; any other package keeps the layout text unchanged.
        if (TextUtils.equals("com.jalnelia.aclass", appPackageName) || TextUtils.equals("com.huomiao.ameeting", appPackageName)) {
            companyNameStr += " | " + getString(R.string.company_filing);
            companyNameText.setText(companyNameStr);
        }

    }

    private void onBackClicked(View view) {
        hostActivity.finish();
    }

    /**
     * Counts taps in the current burst; resetTapRunnable sets it back to 0 when 200 ms pass
     * without another tap.
     */
    private int tapCount = 0;
    /**
     * Created on the first tap of a sequence and set back to null once a sequence completes, so
     * each sequence gets a fresh handler.
     */
    private Handler tapHandler = null;
    private Runnable resetTapRunnable = this::resetTapCount;

    private void resetTapCount() {
        if (tapCount > 0)
            tapCount = 0;
    }

    /**
     * Whatever the current cache value, the cache ends up as an empty string; AppConfig then
     * clears its settings with an empty listener, so no completion is observed here.
     */
    private void clearCachedSettings() {
        boolean cacheEmpty = CacheUtils.getCache().equals("");
        if (cacheEmpty) {
            CacheUtils.setCache("");
        } else {
            CacheUtils.setCache("");
        }
        AppConfig.getInstance().clearSettings(new CacheUtils.Listener() {
        });
    }

    private void callPhone() {
        // API level 23 and above need the runtime CALL_PHONE grant; below that the permission
        // comes at install, so the call starts directly.
        if (Build.VERSION.SDK_INT > 22) {
            int checkCallPhonePermission = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE);
            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {//判断是否有拨打电话权限
                // Request code 111 is matched in onRequestPermissionsResult, which calls this
                // method again once the grant arrives.
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 111);//请求拨打电话权限
                return;
            } else {
                Intent intent = new Intent(Intent.ACTION_CALL);//拨打电话
                // The number is the trimmed phone text after "tel:+"; e.g. a text of " 12345 "
                // becomes tel:+12345.
                intent.setData(Uri.parse("tel:+" + phoneText.getText().toString().trim()));//设置电话号码
                startActivity(intent);//启动打电话意图
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL);//拨打电话
            intent.setData(Uri.parse("tel:+" + phoneText.getText().toString().trim()));//设置电话号码
            startActivity(intent);
        }
    }

    private void copyFilesAsync() {
        // Hands copyFiles to ThreadUtils so the asset copy runs off the UI thread.
        ThreadUtils.execute(this::copyFiles);
    }

    private void openPrivacyAgreement() {
        Bundle bundle = new Bundle();
        // buildH5Url wraps the privacy URL from AppServices, and the result is passed with the
        // title under the "url" and "title" keys.
        bundle.putString("url", AppConfig.getInstance().buildH5Url(AppServices.getAgreementUrls().getPrivacyAgreementUrl()));
        bundle.putString("title", getString(R.string.privacy_agreement));
        SingleFragmentActivity.start(hostActivity, "/pxx/h5page", bundle);
    }

    private void openUserAgreement() {
        Bundle bundle = new Bundle();
        bundle.putString("url", AppConfig.getInstance().buildH5Url(AppServices.getAgreementUrls().getUserAgreementUrl()));
        bundle.putString("title", getString(R.string.user_agreement));
        SingleFragmentActivity.start(hostActivity, "/pxx/h5page", bundle);
    }

    private void onCopyStarted() {
        ToastUtils.showToast(hostActivity, "copy start...", Toast.LENGTH_LONG);
    }

    private void onCopyCompleted() {
        ToastUtils.showToast(hostActivity, "copy complete", Toast.LENGTH_LONG);
        backdoorView.setEnabled(true);
    }

    /**
     * Runs on the worker thread; both toasts and the re-enable are posted back with runOnUiThread,
     * and each is skipped if the fragment has no host activity at that moment.
     */
    private void copyFiles() {
        if (hostActivity != null) {
            hostActivity.runOnUiThread(this::onCopyStarted);
        }
        FileDirs.copyAssets();
        if (hostActivity != null) {
            hostActivity.runOnUiThread(this::onCopyCompleted);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 111:
                // Only the first result is read, since one permission is requested; an empty
                // array, which comes back when the request is interrupted, places no call.
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone();
                }
                break;
        }
    }

    // Seven quick taps on the hidden view copy the assets and reset the cached setting
    public void onVersionTapped(View v) {
        if (tapCount < 0)
            return;
        if (tapHandler == null)
            tapHandler = new Handler();
        ++tapCount;
        final int REQUIRED_TAP_COUNT = 7;
        // Worked case: taps 150 ms apart each arrive before the 200 ms reset fires, so the seventh
        // reaches this branch; any gap over 200 ms lets resetTapRunnable zero the count first.
        if (tapCount >= REQUIRED_TAP_COUNT) {
            PermissionHelper permissionHelper = new PermissionHelper(hostActivity);
            hostActivity.setPermissionUtils(permissionHelper);
            if (!permissionHelper.hasPermission()) {
                // The seventh tap does not cancel the reset queued by the sixth, so the count
                // drops to zero soon after and another seven taps are needed once permission is
                // granted.
                permissionHelper.requestPermission(this);
            } else {
                // Disabling v blocks more taps until onCopyCompleted re-enables it; the pending
                // reset is removed and the handler dropped, so the next sequence starts clean.
                v.setEnabled(false);
                tapCount = 0;
                tapHandler.removeCallbacks(resetTapRunnable);
                tapHandler = null;
                copyFilesAsync();
                // The copy runs asynchronously while this call clears the cache at once on the UI
                // thread, so the two can overlap.
                clearCachedSettings();
            }
        } else {
            tapHandler.removeCallbacks(resetTapRunnable);
            // Each tap cancels and re-posts the reset, so the count only drops to zero after a 200
            // ms gap with no tap.
            tapHandler.postDelayed(resetTapRunnable, 200L);
        }
    }
}
