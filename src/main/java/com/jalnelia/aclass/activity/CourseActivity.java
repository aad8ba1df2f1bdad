/*
 * Runs one course session screen. On a fresh start, onCreate makes the window full screen,
 * attaches to the shared CourseSession (creating it from the intent's course info if none exists),
 * raises the media volume, registers the reward and headset receivers and may report low battery.
 * The course itself starts only once storage permission is held: at once, from the permission
 * callback, or in onRestart after the settings page. When the system recreates the activity,
 * onCreate instead closes every activity, quits the session and routes to the startup page. Key-up
 * and touch events go to the session. destroy() detaches, restores audio, unregisters the
 * receivers and uploads the course log in the background.
 */
package com.jalnelia.aclass.activity;

import android.Manifest;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.view.LayoutInflaterCompat;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.common.utils.AudioRouteUtils;
import com.base.utils.ToastUtil;
import com.base.view.CommonDialog;
import com.huomiao.ameeting.R;
import com.velnovio.base.utils.BatteryUtils;
import com.velnovio.data_module.enitiy.ConnectCourse;
import com.velnovio.data_module.utils.EventTool;
import com.velnovio.event.EventPoster;
import com.velnovio.framework.activity.BaseVMActivity;
import com.velnovio.base.observers.DestroyComponentObserver.Destroyable;
import com.velnovio.utils.ThreadUtils;
import com.zalroren.common.view.CommonViewFactory;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.YKApplication;
import com.jalnelia.aclass.extensions.EventExtensionsKt;
import com.jalnelia.aclass.log.CourseLogger;
import com.jalnelia.aclass.log.LogUploader;
import com.jalnelia.aclass.receiver.HeadsetReceiver;
import com.jalnelia.aclass.utils.PageEvent;
import com.jalnelia.aclass.utils.TaskManager;
import com.jalnelia.aclass.view_model.CourseSessionViewModel;
import com.jalnelia.rtc.youke.VideoLog;

import me.jessyan.autosize.internal.CustomAdapt;

@Route(path = "/pxx/activity/CourseActivity")
public class CourseActivity extends BaseVMActivity<CourseSessionViewModel, ViewDataBinding> implements Destroyable, CustomAdapt {
    private final String tag = CourseActivity.class.getSimpleName();
    /**
     * Filled by initSession and detached in destroy; startSession fetches the singleton again if
     * it is still null.
     */
    private CourseSession courseSession;
    /**
     * Speakerphone state captured on entry by changeMediaVolume and reapplied on exit.
     */
    private boolean origSpeakerStatus;
    /**
     * Channel name of the course, used to load course info and to name the log file uploaded in
     * destroy; it stays null when onCreate returns early or initSession finds no course info, and
     * destroy then skips the upload.
     */
    private String courseTag;
    /**
     * Written back on exit. It stays -1, and nothing is written back, when the entry branch of
     * changeMediaVolume never ran.
     */
    private int origVolume = -1;

    /**
     * Supplies no layout resource to the base class.
     */
    @Override
    public Integer getLayoutId() {
        return null;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
    }

    /**
     * A provider scoped to this activity returns the same view model instance on every call during
     * the activity's lifetime.
     */
    public CourseSessionViewModel getCourseViewModel() {
        return new ViewModelProvider(this).get(CourseSessionViewModel.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 3, 4 and 5 reach the session; other results stop after the base
        // handling.
        if (requestCode == 4 || requestCode == 5 || requestCode == 3) {
            courseSession.onActivityResultHandle(requestCode, resultCode, data);
        }
    }

    /**
     * Set by startSession; onRestart uses it to choose between a first start and a restart of the
     * course.
     */
    private boolean sessionStarted = false;

    /**
     * On entry, saves the music volume and the speakerphone state, then raises the volume to half
     * of max only if it is lower. With max 15: 15 / 2 = 7, so 5 becomes 7 while 10 is left alone.
     * On exit, writes the saved values back whether or not they were changed; nothing when they
     * were never saved.
     */
    private void changeMediaVolume(boolean enter) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (enter) {//进入课堂
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            origVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (origVolume < maxVolume / 2) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2,
                        AudioManager.FLAG_PLAY_SOUND);
            }
            origSpeakerStatus = audioManager.isSpeakerphoneOn();
        } else if (origVolume >= 0) {//退出课堂 还原媒体音量 恢复扬声器接听模式
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, origVolume,
                    AudioManager.FLAG_PLAY_SOUND);
            VideoLog.logInfo(tag, "changeMediaVolume mOrigSpeakerStatus: " + origSpeakerStatus);
            //先关闭蓝牙
            AudioRouteUtils.INSTANCE.stopBluetoothHeadset(audioManager);
            // Applied after the Bluetooth headset route is stopped, so the restored speaker state
            // is the last routing change.
            audioManager.setSpeakerphoneOn(origSpeakerStatus);
            AudioRouteUtils.INSTANCE.logAudioState(this, "退出课堂");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so this factory is the one the inflater keeps; an inflater
        // accepts a factory only once.
        LayoutInflaterCompat.setFactory2(LayoutInflater.from(this), new CommonViewFactory());
        super.onCreate(savedInstanceState);
        // Returning here leaves courseSession and courseTag null, so destroy skips detaching,
        // unregistering and the log upload.
        if (savedInstanceState != null) {
            //课堂被系统重建时 退出会话并回到启动页
            YKApplication.getInstance().finishAllActivities();
            CourseSession.quitSession();
            ARouter.getInstance().build("/pxx/activity/StartupActivity").navigation();
            return;
        }
        YKApplication.updateCourseState();
        // Draws edge to edge: transparent status bar, content laid out behind the system bars, and
        // sticky immersive flags that hide both the status bar and the navigation bar.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;

        // The cutout mode field exists from API 28; short-edges lets content extend into the
        // cutout area.
        if (Build.VERSION.SDK_INT >= 28) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The flags set on lp take effect only once the attributes are written back here.
        getWindow().setAttributes(lp);
        // initSession may call finish() when the intent has no course info; the permission check
        // below still runs, and startSession returns if no session instance exists.
        initSession();
        if (getPermissionUtils().hasStoragePermission()) {
            //已授权 开始课程会话
            startSession();
        } else {
            //需要申请权限
            getPermissionUtils().requestStoragePermission();
        }
    }

    private void startSession() {
        // Set before the null checks, so later onRestart calls count as restarts even when no
        // session instance could be found.
        sessionStarted = true;
        if (courseSession == null) {
            courseSession = CourseSession.getInstance();
        }
        if (courseSession == null) {
            return;
        }
        courseSession.startCourse();
    }

    /**
     * Reuses an existing session singleton; only when none exists is one created from the intent's
     * course info and uid. The course info is still used below for the load check and the battery
     * report.
     */
    private void initSession() {
        courseSession = CourseSession.getInstance();
        VideoLog.logInfo(tag, "CourseActivity onCreate " + isFinishing() + " courseSession:" + courseSession);
        ConnectCourse courseInfo = (ConnectCourse) getIntent().getSerializableExtra("courseInfo");
        int uid = getIntent().getIntExtra("my_uid", 88888888);
        // Without course info the activity finishes before volume, receivers or the battery report
        // are touched.
        if (courseInfo == null) {
            finish();
            return;
        }
        if (courseSession == null) {
            //创建课程会话
            courseSession = CourseSession.getOrCreateSession(getApplicationContext(), courseInfo, uid);
        }
        courseSession.attachActivity(this);

        //获取课程信息
        courseTag = courseSession.getConnectCourse().getCourseConfig().getChannelInfo().getChannelName();
        TaskManager.getInstance();
        // Course info is loaded through the view model only when the config has session info whose
        // cached data is empty. With no config or no session info, nothing is loaded.
        if (courseInfo.getCourseConfig() != null && courseInfo.getCourseConfig().getSessionInfo() != null
                && TextUtils.isEmpty(courseInfo.getCourseConfig().getSessionInfo().getCachedData())) {
            getCourseViewModel().loadCourseInfo(courseTag);
        }
        // Logged before and after the volume change so both audio states appear in the log.
        AudioRouteUtils.INSTANCE.logAudioState(this,"进入课堂");
        changeMediaVolume(true);
        AudioRouteUtils.INSTANCE.logAudioState(this,"调整设备外放音量");
        // Grant selects the audio route and denial shows a toast; the course start does not wait
        // for this result.
        getPermissionUtils().requestBluetoothPermission(this::onPermissionGranted, this::onPermissionDenied);
        //注册奖励广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("GetRewardList");
        filter.addAction("GiftScoreCard");
        // Only broadcasts from senders holding the named permission are delivered to this
        // receiver.
        registerReceiver(rewardReceiver, filter, "com.huomiao.ameeting.SECURITY_PXX100", null);
        //注册耳机监听器
        IntentFilter headfilter = new IntentFilter();
        headfilter.addAction(Intent.ACTION_HEADSET_PLUG);
        headfilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        headfilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        headfilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        headfilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        headfilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Listens for wired plug, A2DP, SCO, ACL and adapter state changes; both registrations are
        // undone in destroy.
        registerReceiver(headsetReceiver,headfilter);
        //打点 上报电量
        reportBattery(courseInfo);
    }

    private void onPermissionGranted() {
        AudioRouteUtils.INSTANCE.selectAudioRoute(this);
    }

    /**
     * 蓝牙权限获取失败
     */
    private void onPermissionDenied() {
        ToastUtil.Companion.showToast(this, "获取蓝牙权限失败");
    }

    /**
     * 存储权限获得后 开始课程会话
     */
    private void onStoragePermissionGranted() {
        startSession();
    }

    /**
     * 存储权限没有被授予后 判断禁止状态
     */
    private void onStoragePermissionRefused() {
        //shouldShow 为true，表示用户拒绝过该权限但未勾选‘不再提示’
        boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoLog.logInfo(tag, "yttest onRequestPermissionsResult shouldShow:" + shouldShow);
        // Both branches show the same blocking dialog with a different message; false also covers
        // the case where the system no longer shows the permission prompt.
        if (shouldShow) {
            showStoragePermissionDialog(getString(R.string.str_course_file_need_storage));
        } else {
            showStoragePermissionDialog(getString(R.string.str_course_file_need_storage_refuse));
        }
    }

    /**
     * A non-cancelable dialog with two exits. Confirm opens the app settings page, and onRestart
     * re-checks the permission on return. Cancel reports leaving the room with the shown message
     * and finishes the activity.
     */
    private void showStoragePermissionDialog(String tipMessage) {
        final CommonDialog dialog = new CommonDialog(this, R.style.CommonDialog);
        dialog.setMessage(tipMessage);
        dialog.setConfirmText(getString(R.string.str_to_setting));
        dialog.setCancelable(false);
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getPermissionUtils().openAppSettings();
            }
        });
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventExtensionsKt.reportLeaveRoom(EventTool.Companion.getInstance(), "9", tipMessage);
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Runs on each return from the background, including from the settings page. Without storage
     * permission it shows the dialog again and starts nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        boolean hasPermission = getPermissionUtils().hasStoragePermission();
        VideoLog.logInfo("", "yttest onRestart storagePermission:" + hasPermission);
        if (!hasPermission) {
            showStoragePermissionDialog(getString(R.string.str_course_file_need_storage));
            return;
        }
        if (!sessionStarted) {
            //权限授予后首次开始课程会话
            startSession();
        } else if (courseSession != null) {
            // Not right after startSession: starting the course twice would enter the room twice.
            courseSession.startCourse();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 1015 goes to the permission helper, which calls the granted or refused
        // handler; other codes reach only the base class.
        switch (requestCode) {
            case 1015:
                //存储权限的授权回调
                getPermissionUtils().handlePermissionsResult(requestCode, permissions, grantResults,
                        CourseActivity.this::onStoragePermissionGranted, CourseActivity.this::onStoragePermissionRefused);
                break;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        YKApplication.updateCourseState();
        VideoLog.logInfo(tag, "CourseActivity onDestroy " + isFinishing() + " courseSession:" + courseSession);
        // Tear-down needs a session. A session can exist even when initSession finished early, so
        // the receivers may not be registered; the try covers that, and an exception from the
        // first unregister skips the second.
        if (courseSession != null) {
            courseSession.detachActivity(this);
            if (CourseLogger.getInstance() != null) {
                CourseLogger.getInstance().flush();
            }
            //还原音量 恢复扬声器接听模式
            changeMediaVolume(false);
            try {
                unregisterReceiver(rewardReceiver);
                unregisterReceiver(headsetReceiver);
            }catch (Exception e){
                e.printStackTrace();
                VideoLog.logWarn(tag,"mHeadsetReceiver is not register");
            }
        }
        if (courseTag == null) {
            return;
        }
        //处理本次课程的日志文件
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                LogUploader uploader = LogUploader.getInstance();
                if (uploader == null) {
                    return;
                }
                uploader.uploadFile("course_" + courseTag + "_0.txt");
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The session's handler alone decides whether the key-up is consumed; the base class is
        // not called.
        return courseSession.onKeyDownHandle(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //将触屏事件传给课程会话
        courseSession.onTouchHandle(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted on every resume, so listeners learn each time the course page returns to the
        // foreground.
        EventPoster.post(new PageEvent(PageEvent.COURSE_PAGE));
    }

    /**
     * Screen adaptation is based on height, treating the screen as 375 dp tall.
     */
    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public float getSizeInDp() {
        return 375.0F;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pending toasts are cancelled so none stay on screen after the course leaves the
        // foreground.
        ToastUtil.Companion.cancelToast();
    }

    /**
     * The persistable variant has an empty body and does not call super.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {
    }

    private BroadcastReceiver rewardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * 耳机插拔监听
     */
    private HeadsetReceiver headsetReceiver = new HeadsetReceiver();

    /**
     * These forward to the size answers above so both adaptation callbacks agree.
     */
    @Override
    public boolean isScreenBaseOnWidth() {
        return isBaseOnWidth();
    }

    @Override
    public float getScreenSizeInDp() {
        return getSizeInDp();
    }

    /**
     * Reports only below 25 percent and never in replay mode. For example, level 20 while charging
     * sends "1" and "20%", while level 25 sends nothing.
     */
    private void reportBattery(ConnectCourse courseInfo) {
        if (CourseSession.isReplayMode()) {//对于回放 不需要上报电量
            return;
        }
        int battery = BatteryUtils.getBatteryLevel(this);
        if (battery < 25) {//低于25再上报
            boolean charging = BatteryUtils.isCharging(this);
            EventExtensionsKt.reportLowBattery(EventTool.Companion.getInstance(), courseInfo.getCourseConfig().getChannelInfo().getChannelName(), charging ? "1" : "0", battery + "%");
        }
    }

}
