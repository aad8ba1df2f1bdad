/*
 * Base activity that rescales resource density for screen adaptation, draws an optional
 * translucent eye-protection overlay and tracks whether it is in the foreground. On each onResume
 * it marks itself foreground, reads the eye_protect flag from the key-value store to open or close
 * the overlay, and then calls any registered resume callback. onStop clears the foreground flag.
 * The overlay view is created lazily by the first openEye and reused afterwards. A
 * PermissionHelper is also created on demand, and fragments may replace it through
 * setPermissionUtils.
 */
package com.velnovio.framework.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.velnovio.framework.EyeProtectRes;
import com.velnovio.proxy.AppServices;
import com.velnovio.utils.PermissionHelper;

import me.jessyan.autosize.AutoSizeCompat;

/**
 * Activity的基类
 */
public class BaseActivity extends AppCompatActivity implements com.jalnelia.aclass.activity.EyeProtectHost {

    private ViewGroup content;
    private FrameLayout view;
    private PermissionHelper mPermissionUtils;

    /**
     * True from onResume until the next onStop; false before the first resume.
     */
    private boolean isAppForeground;

    public OnResumeCallback onResumeListener = null;

    public interface OnResumeCallback {
        void onResume();
    }


    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Density is converted only when the caller is the main thread, checked by comparing
        // thread ids, so other threads get the unconverted Resources. The design size comes from
        // getScreenSizeInDp, and subclasses can return false from enableUiAdapter to skip
        // conversion entirely.
        if (enableUiAdapter() && Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            AutoSizeCompat.autoConvertDensity(res, getScreenSizeInDp(), isScreenBaseOnWidth());
        }
        return res;
    }

    /**
     * <p>是否启用屏幕适配方案</p>
     */
    public boolean enableUiAdapter() {
        return true;
    }
    /**
     * <p>以用于UI适配的输入尺寸图，尺寸单位建议为dp</p>
     */
    public float getScreenSizeInDp() {
        //大屏适配1280dp，手机适配375dp
        return AppServices.getFlagService().isEnabled() ? 1280 : 375;
    }

    /**
     * <p>是否以屏幕的宽作为适配依据</p>
     */
    public boolean isScreenBaseOnWidth() {
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isAppForeground = false;
    }

    /**
     * Runs at most once: once the overlay exists, later calls return early.
     */
    protected void initEye() {
        if (view != null) {
            return;
        }
        content = (ViewGroup) findViewById(android.R.id.content);
        view = new FrameLayout(this);
        view.setBackgroundColor(0x00000000);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Added as the last child of the content frame with MATCH_PARENT width and height, so it
        // covers the content and draws above it.
        content.addView(view, params);
    }

    public boolean isAppForeground() {
        return isAppForeground;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Hides the status and navigation bars with sticky immersive mode and lays content out behind
     * them. The flags are written back through setAttributes.
     */
    public void fullScreen() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

        getWindow().setAttributes(params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void openEye() {
        if (view == null) {
            initEye();
        }
        // At alpha 0.2 the tint shows at one fifth strength, so the page stays readable beneath
        // it.
        view.setAlpha(0.2f);
        view.setBackgroundColor(getResources().getColor(eyeProtectColor()));
    }

    @Override
    public void closeEye() {
        // Makes the overlay transparent rather than removing it; if openEye never ran, there is no
        // overlay and nothing is done.
        if (view != null) {
            view.setBackgroundColor(0x00000000);
        }
    }

    public int eyeProtectColor() {
        return EyeProtectRes.color;
    }

    public PermissionHelper getPermissionUtils() {
        // Created on first request unless a fragment has already supplied one through
        // setPermissionUtils.
        if (mPermissionUtils == null) {
            mPermissionUtils = new PermissionHelper(this);
        }
        return mPermissionUtils;
    }


    public void setPermissionUtils(PermissionHelper mPermissionUtils) {
        this.mPermissionUtils = mPermissionUtils;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isAppForeground = true;
        // Defaults to false when unset. The flag is re-read on every resume, so a change made
        // while the activity was away takes effect on its return.
        boolean enabled = AppServices.getKeyValueStore().getBoolean("eye_protect", false);
        if (enabled) {
            openEye();
        } else {
            closeEye();
        }
        // A local copy keeps the null check and the call on the same listener. Exceptions from the
        // callback are printed and swallowed so onResume still completes.
        OnResumeCallback onResumeListener = this.onResumeListener;
        if (onResumeListener != null) {
            try {
                onResumeListener.onResume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void setOnResumeListener(OnResumeCallback onResumeListener) {
        this.onResumeListener = onResumeListener;
    }

}
