/*
 * Hosts the logged-in home screen: a four-page ViewPager2 driven by a RadioGroup of tabs, with
 * swiping turned off. onCreate first checks login and, if the user is not logged in, routes away
 * and returns before any view exists. Otherwise it creates the view model, quits any open course
 * session, runs bindViews and then setupPager, which builds the fragments, registers the broadcast
 * receiver and observes the class-list result. Broadcasts go through handleBroadcast onto the UI
 * thread and act on the course page. Tab clicks, onNewIntent and the page callback all keep
 * currentIndex equal to the shown page.
 */
package com.jalnelia.aclass.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.common.web.listener.AngleMarkListener;
import com.base.utils.JsonUtils;
import com.huomiao.ameeting.R;
import com.velnovio.base.log.DebugLog;
import com.velnovio.base.utils.DeviceUtils;
import com.velnovio.cloud.fragment.HomeCloudDriverNewFragment;
import com.velnovio.cloud.listener.CloudDriveListener;
import com.velnovio.data_module.ResultBuilder;
import com.velnovio.data_module.ResultBuilderKt;
import com.velnovio.data_module.api.UserProvider;
import com.velnovio.data_module.enitiy.ClassList;
import com.velnovio.data_module.enitiy.CourseCountdownPushMode;
import com.velnovio.data_module.enitiy.CourseRefreshPushMode;
import com.velnovio.data_module.enitiy.CourseUpdatePushMode;
import com.velnovio.data_module.enitiy.UserInfo;
import com.velnovio.data_module.global.UserLiveData;
import com.velnovio.data_module.utils.EventTool;
import com.velnovio.framework.activity.BaseActivity;
import com.velnovio.framework.fragment.BaseFragment;
import com.velnovio.proxy.AppServices;
import com.velnovio.proxy.widget.BadgeRadioButton;
import com.velnovio.utils.ThreadUtils;
import com.velnovio.utils.statusbar.StatusBarUtils;
import com.reliable.ReliableApi;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.YKApplication;
import com.jalnelia.aclass.adapter.MainPagerAdapter;
import com.jalnelia.aclass.extensions.EventExtensionsKt;
import com.jalnelia.aclass.fragment.ClassPhoneFragment;
import com.jalnelia.aclass.fragment.CourseViewPagerFragment;
import com.jalnelia.aclass.fragment.MineFragment;
import com.jalnelia.aclass.homework.H5ClassFragment;
import com.jalnelia.aclass.log.LogUploader;
import com.jalnelia.aclass.utils.CacheSizeUtils;
import com.jalnelia.aclass.utils.ToastUtils;
import com.jalnelia.aclass.view_model.MainViewModel;
import com.jalnelia.rtc.youke.VideoLog;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import me.jessyan.autosize.internal.CancelAdapt;

import org.webrtc.voiceengine.WebRtcAudioUtils;

@Route(path = "/pxx/activity/mainActivity")
public class MainActivity extends BaseActivity implements View.OnClickListener, CancelAdapt, AngleMarkListener {
    private final String TAG = "MainActivity";

    /**
     * Pages in adapter order, so an INDEX_ constant is also a position in this list; onPageShown
     * is called on the element at the newly shown position.
     */
    private List<BaseFragment> fragments;

    /**
     * Page order is fixed by the add calls in setupPager; the position switch there, onNewIntent
     * and onClick use these indexes. A change to one must be mirrored in all of them.
     */
    private final int INDEX_COURSE = 0;
    /**
     * Position 1 holds classFragment, not a playback page, even though its tab button is the
     * playback tab.
     */
    private final int INDEX_PLAYBACK = 1;
    private final int INDEX_CLOUD = 2;
    private final int INDEX_SETTING = 3;

    private RadioGroup radioGroup;
    private ViewPager2 viewPager;

    private RadioButton courseTab;
    private BadgeRadioButton playbackTab;
    private RadioButton cloudTab;
    private RadioButton settingTab;
    /**
     * Either an H5ClassFragment or a ClassPhoneFragment, chosen by the flag service in setupPager;
     * typed as BaseFragment so either fits the same pager slot.
     */
    private BaseFragment classFragment;
    private MineFragment mineFragment;
    private HomeCloudDriverNewFragment cloudFragment;
    private CourseViewPagerFragment courseFragment;
    /**
     * Starts at 0, which matches the first page and the tab checked in setupPager. Comparing
     * against it lets onClick and onNewIntent skip setCurrentItem and onPageShown when the chosen
     * page is already shown.
     */
    private int currentIndex;

    /**
     * Lists nine actions, but the switch in handleBroadcast has no case for AddCloudDrive or
     * CloudDriveChange, so those two do nothing here.
     */
    private IntentFilter filter;

    /**
     * One scale animation is shared by all four tabs. onClick clears it from every tab before
     * starting it on the tapped one, and fillAfter keeps the tapped tab in its end state.
     */
    private Animation tabAnimation;

    /**
     * Set from CourseSession.getInstance() in onCreate, where it decides whether an existing
     * session must be quit first.
     */
    private CourseSession session;


    /**
     * Chosen by the same flag that makes setupPager build H5ClassFragment instead of
     * ClassPhoneFragment.
     */
    private String getClassType() {
        if (AppServices.getFlagService().isEnabled()) {
            return "class_x";
        }
        return "class_y";
    }

    /**
     * Returns null in the place of Unit so the method fits a Kotlin function signature. If
     * bindViews has not set playbackTab yet, the count is dropped.
     */
    private Unit updateClassCount(ClassList classList) {
        if (playbackTab != null) {
            playbackTab.setBadgeCount(classList.getTotal_count());
        }
        return null;
    }

    /**
     * Runs for each ResultBuilder the class-list LiveData emits. Only the success branch is bound,
     * so the badge changes only on a successful load.
     */
    private Unit bindResultBuilder(ResultBuilder<ClassList> resultBuilder) {
        resultBuilder.onSuccess(this::onClassListUpdated);
        return null;
    }

    /**
     * Observer for the user-info LiveData. A permission value of exactly 1 shows the matching tab
     * container, and any other value hides it. Only the containers change; the pages stay in the
     * pager at the same indexes.
     */
    private void updatePermissionTabs(UserInfo info) {
        DebugLog.i("Wilson","MainActivity-->UserLiveData.updatePermissionInfo():");
        if (info.getPlaybackPermission() == 1){
            findViewById(R.id.main_playback_tab_container).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.main_playback_tab_container).setVisibility(View.GONE);
        }

        if (info.getCloudPermission() == 1){
            findViewById(R.id.main_cloud_tab_container).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.main_cloud_tab_container).setVisibility(View.GONE);
        }
    }

    /**
     * Registered at the end of setupPager and unregistered in onDestroy; it passes every intent to
     * handleBroadcast.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
           handleBroadcast(intent);
        }
    };

    /**
     * The action and JSON payload are read on the receiving thread, and all further work runs on
     * the UI thread. It returns early for a null intent or a null action. Inside the Runnable, a
     * course page with no view yet makes the push drop silently.
     */
    private void handleBroadcast(Intent intent){
        if (intent == null){
            return;
        }
        final String action = intent.getAction();
        intent.getStringExtra("courseid");
        final String json = intent.getStringExtra("jsontxt");
        intent.getIntExtra("CourseFlag", 0);
        if (action == null){
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked when the Runnable runs, not when the broadcast arrived, so a page that
                // was destroyed in between is not touched.
                if (courseFragment == null || !courseFragment.isViewCreated()) {
                    return;
                }

                switch (action) {
                    case "RefreshCourse":
                        // Type 0 targets the course tab, 1 the history tab and 2 both. For 0 and
                        // 1, autoRefresh false shows a toast instead of refreshing. Example: type
                        // 1 with autoRefresh false only shows course_list_need_refresh, while type
                        // 2 always refreshes both tabs.
                        CourseRefreshPushMode pushMode = JsonUtils.fromJson(json, CourseRefreshPushMode.class);
                        int refreshType = pushMode.getType();
                        switch (refreshType){
                            case 0:
                                if(pushMode.isAutoRefresh()){
                                    courseFragment.refreshCourseTab();
                                }else {
                                    ToastUtils.show(MainActivity.this, R.string.course_list_need_refresh);
                                }
                                break;
                            case 1:
                                if(pushMode.isAutoRefresh()){
                                    courseFragment.refreshHistoryTab();
                                }else {
                                    ToastUtils.show(MainActivity.this, R.string.course_list_need_refresh);
                                }
                                break;
                            case 2:
                                courseFragment.refreshCourseTab();
                                courseFragment.refreshHistoryTab();
                                break;
                            default:
                                break;
                        }
                        // Runs for every RefreshCourse push whatever its type, off the UI thread.
                        ThreadUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                LogUploader.getInstance().uploadLog();
                            }
                        });
                        break;
                    case "UpdateCourse":
                        // Uses the same type codes as RefreshCourse: the pushed data goes to the
                        // course tab, the history tab or both, and there is no toast path.
                        CourseUpdatePushMode updatePushMode = JsonUtils.fromJson(json, CourseUpdatePushMode.class);
                        int updateType = updatePushMode.getType();
                        switch (updateType){
                            case 0:
                                courseFragment.updateCourseTabInfo(updatePushMode.getData());
                                break;
                            case 1:
                                courseFragment.updateHistoryTabInfo(updatePushMode.getData());
                                break;
                            case 2:
                                courseFragment.updateCourseTabInfo(updatePushMode.getData());
                                courseFragment.updateHistoryTabInfo(updatePushMode.getData());
                                break;
                            default:
                                break;
                        }
                        break;
                    case "NetWorkState":
                        // The boolean extra is read from the intent captured by the Runnable; if
                        // it is absent, false is passed.
                        courseFragment.setNetworkState(intent.getBooleanExtra("value", false));
                        break;
                    case "CourseCountdown":
                        // This return leaves only the Runnable, so with no active session the
                        // countdown push is ignored.
                        if (CourseSession.getInstance() == null) {
                            return;
                        }
                        CourseCountdownPushMode countdownPushMode = JsonUtils.fromJson(json, CourseCountdownPushMode.class);
                        // Server, start and end times are copied into the session only when the
                        // pushed course id equals the connected course's id. The toast below is
                        // independent of that match: any positive deadline shows it with deadline
                        // minus serverTime. Example: deadline 1000 and serverTime 400 pass 600.
                        if (countdownPushMode.getCourseId().equals(CourseSession.getInstance().getConnectCourse().getCourseInfo().getBaseInfo().getCourseId())) {
                            CourseSession.getInstance().setServerTime(countdownPushMode.getServerTime());
                            CourseSession.getInstance().getConnectCourse().getCourseInfo().getBaseInfo().setStartTime(countdownPushMode.getStartTime());
                            CourseSession.getInstance().getConnectCourse().getCourseInfo().getBaseInfo().setEndTime(countdownPushMode.getEndTime());
                        }
                        if(countdownPushMode.getDeadline() > 0){
                            CourseSession.getInstance().showCountdownToast(countdownPushMode.getCourseId(), countdownPushMode.getDeadline() - countdownPushMode.getServerTime());
                        }
                        break;
                    // Forced logout. Leaving the room is reported only if the session is still
                    // open; the session is then quit and the cached session data cleared.
                    case "FinishActivity":
                        Toast.makeText(MainActivity.this, getString(R.string.str_logout_force), Toast.LENGTH_SHORT).show();
                        if (CourseSession.getInstance() != null) {
                            VideoLog.d(TAG, "force logout destroy youkecoursesession");
                            if (!CourseSession.getInstance().isSessionClosed()) {
                                EventExtensionsKt.reportLeaveRoom(EventTool.Companion.getInstance(), "2", "用户被挤号退出房间");
                            }
                            CourseSession.quitSession();
                        }
                        AppServices.getCacheService().clearSession();
                        break;
                    // After a reconnect the course tab is reloaded, not just refreshed, and the
                    // history tab is refreshed.
                    case "ReConnectServer":
                        courseFragment.reloadCourseTab();
                        courseFragment.refreshHistoryTab();
                        break;
                    // Only clears login state and cached session; nothing on screen changes here.
                    case "TokenInvalid":
                        YKApplication.getInstance().clearLoginState();
                        AppServices.getCacheService().clearSession();
                        break;
                }
            }
        });
    }

    /**
     * Must run after bindViews, because it uses radioGroup, viewPager and the tab buttons. It also
     * needs viewModel to be set, for the observe call at its end. The add order below fixes each
     * page's position.
     */
    private void setupPager() {
        fragments = new ArrayList<>();

        courseFragment = new CourseViewPagerFragment();
        if (AppServices.getFlagService().isEnabled()) {
            Bundle data = new Bundle();
            data.putBoolean("show_title_container_view", true);
            data.putBoolean("h5_show_back", false);
            data.putString("param_h5_left_title", getString(R.string.str_mine) + getString(R.string.str_home_grade));
            classFragment = H5ClassFragment.Companion.newInstance(data);
        } else {
            classFragment = ClassPhoneFragment.Companion.create();
        }
        mineFragment = new MineFragment();
        cloudFragment = new HomeCloudDriverNewFragment();
        // Lets the cloud page hide or show the whole tab bar, for example while it shows its own
        // screens.
        cloudFragment.setTabBarListener(new CloudDriveListener() {
            @Override
            public void onHideTabBar() {
                radioGroup.setVisibility(View.GONE);
            }

            @Override
            public void onShowTabBar() {
                radioGroup.setVisibility(View.VISIBLE);
            }
        });
        fragments.add(courseFragment);
        fragments.add(classFragment);
        fragments.add(cloudFragment);
        fragments.add(mineFragment);

        tabAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_scale_main_tab);
        tabAnimation.setFillAfter(true);

        MainPagerAdapter adapter = new MainPagerAdapter(this, fragments);
        // A limit equal to the page count keeps every page in range, so the fragments of all four
        // pages stay alive once created.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(adapter);
        // With swiping off, this fires for the setCurrentItem calls in onClick and onNewIntent. It
        // syncs the checked radio button, reloads data when position 1 holds a ClassPhoneFragment,
        // and records the position.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                switch (position) {
                    case INDEX_COURSE:
                        radioGroup.check(R.id.main_course_tab);
                        break;
                    case INDEX_PLAYBACK:
                        radioGroup.check(R.id.main_playback_tab);
                        if (classFragment instanceof ClassPhoneFragment) {
                            ((ClassPhoneFragment) classFragment).reloadData();
                        }
                        break;
                    case INDEX_CLOUD:
                        radioGroup.check(R.id.main_cloud_tab);
                        break;
                    case INDEX_SETTING:
                        radioGroup.check(R.id.main_setting_tab);
                        break;
                }
                currentIndex = position;
                fragments.get(position).onPageShown();
            }
        });
        // Swiping is disabled, so pages change only through setCurrentItem.
        viewPager.setUserInputEnabled(false);
        radioGroup.check(R.id.main_course_tab);

        courseTab.setOnClickListener(this);
        playbackTab.setOnClickListener(this);
        settingTab.setOnClickListener(this);
        cloudTab.setOnClickListener(this);

        filter = new IntentFilter();
        filter.addAction("RefreshCourse");
        filter.addAction("UpdateCourse");
        filter.addAction("CourseCountdown");
        filter.addAction("AddCloudDrive");
        filter.addAction("CloudDriveChange");
        filter.addAction("FinishActivity");
        filter.addAction("ReConnectServer");
        filter.addAction("NetWorkState");
        filter.addAction("TokenInvalid");
        // The permission argument limits delivery to senders that hold that permission. The null
        // handler makes onReceive run on the main thread.
        registerReceiver(receiver, filter, "com.huomiao.ameeting.SECURITY_PXX100", null);
        // Each class-list result goes to onResultBuilderReady, which attaches the success handler.
        // loadClassList at the end of onCreate starts the first load.
        ResultBuilderKt.observe(viewModel.getClassListResult(), this, this::onResultBuilderReady);

    }

    /**
     * Sets the same badge as the class-list result, so whichever of the two arrives last decides
     * the count shown.
     */
    @Override
    public void onAngleMarkChanged(int count) {
        if (playbackTab != null) {
            playbackTab.setBadgeCount(count);
        }
    }


    /**
     * Must run after setContentView. The user-info observer is bound to this activity's lifecycle
     * and toggles tab containers whenever the user info changes.
     */
    private void bindViews() {
        radioGroup = findViewById(R.id.main_radiogroup);
        viewPager = findViewById(R.id.main_viewpager);
        courseTab = findViewById(R.id.main_course_tab);
        playbackTab = findViewById(R.id.main_playback_tab);
        playbackTab.setBadgeVisible(false);
        settingTab = findViewById(R.id.main_setting_tab);
        cloudTab = findViewById(R.id.main_cloud_tab);
        AppServices.getService(UserProvider.class).getUserInfoLiveData().observe(this, this::updatePermissionTabs);
    }

    /**
     * Every result is forwarded to every fragment in the support manager. Request code 888
     * additionally notifies the cloud page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> list = getSupportFragmentManager().getFragments();
        if (list.size() > 0) {
            for (Fragment fragment : list) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        if (requestCode == 888) {
            cloudFragment.onChooseMediaResult();
        }
    }

    /**
     * Calling finish after super ends the activity even when super only pops a back-stack entry.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Assigned in onCreate only after the login check; setupPager reads it, so it must be set
     * before setupPager runs.
     */
    private MainViewModel viewModel;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        //先判断用户登录情况
        if (!UserLiveData.Companion.getInstance().isLoggedIn()) {
            if (bundle != null) {// 系统拉起
                ARouter.getInstance().build("/pxx/activity/StartupActivity").navigation();
                finish();
            } else {                    //未登录跳约课登录首页
                ARouter.getInstance().build("/login/activity/SmsLoginActivity").navigation();
                finish();
            }
            return;
        }
        viewModel = new ViewModelProvider(this).get(MainViewModel.class);
        StatusBarUtils.setTranslucent(this);
        StatusBarUtils.setDarkText(this, true);

        // Any existing course session is quit before the home UI is built.
        YKApplication.initialize();
        session = CourseSession.getInstance();
        VideoLog.d(TAG, "yttest main youkeSession:" + session);
        VideoLog.d(TAG, "yttest lqp test isAecSupported:" + WebRtcAudioUtils.isAcousticEchoCancelerSupported());
        if (session != null) {
            CourseSession.quitSession();
        }
        setContentView(R.layout.activity_main);
        bindViews();
        setupPager();

        // Uploads each log kind off the UI thread; all of it is skipped when no uploader instance
        // exists.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                LogUploader uploader = LogUploader.getInstanceOrNull();
                VideoLog.d(TAG, "yttest main uploadLog:" + uploader);
                if (uploader != null) {
                    uploader.uploadLog();
                    uploader.uploadCrashLog();
                    uploader.uploadRtcLog();
                    uploader.uploadTraceLog();
                    uploader.uploadVideoLog();
                }
            }
        });
        com.jalnelia.aclass.utils.StatusBarUtils.init(this);
        com.jalnelia.aclass.utils.StatusBarUtils.apply(this);
        getClassType();

        // Starts the class-list load whose result setupPager observes.
        viewModel.loadClassList();
    }

    /**
     * Also runs after onCreate returned early for a logged-out user. In that case the receiver was
     * never registered, and the IllegalArgumentException from unregisterReceiver is caught. Other
     * IllegalArgumentExceptions are logged and not rethrown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        VideoLog.d(TAG, "mainactivity onDestroy");
        ReliableApi.jni_reliable_destroy();
        YKApplication.getInstance().release();
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            if (!e.getMessage().contains("Receiver not registered")) {
                VideoLog.e(TAG, "onDestroy receiver error ");
            }
        }

    }

    /**
     * A courseid extra brings the user back to the course page; radioGroup is null when onCreate
     * left early. The course tab is checked every time, but the pager moves only when another page
     * is shown.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String courseid = intent.getStringExtra("courseid");
        VideoLog.d(TAG, "onNewIntent courseId:" + courseid);
        if (courseid != null && radioGroup != null) {
            //回到课程界面
            radioGroup.check(R.id.main_course_tab);
            if (currentIndex != INDEX_COURSE) {
                currentIndex = INDEX_COURSE;
                viewPager.setCurrentItem(INDEX_COURSE, false);
                fragments.get(currentIndex).onPageShown();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Recomputes the cache size off the UI thread each time the activity returns from being
     * stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        ThreadUtils.execute(() -> CacheSizeUtils.calculate());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Turns off both auto-login flags and clears all cached data before routing to login. Login
     * state is cleared last, after finish.
     */
    public void logout() {
        VideoLog.d(TAG, "mainactivity logout");
        YKApplication.getInstance().putBoolean("auto_login_qa", false);
        YKApplication.getInstance().putBoolean("auto_login", false);
        AppServices.getCacheService().clearAll();
        ARouter.getInstance().build("/login/activity/SmsLoginActivity").navigation();
        finish();
        YKApplication.getInstance().clearLoginState();
    }

    /**
     * On one device model, any non-portrait configuration is answered by requesting portrait
     * before the change is passed on.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Redmi 8A 上强制竖屏
        if ("Redmi 8A".equals(DeviceUtils.Companion.getModel())) {
            if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Success handler bound in bindResultBuilder; it forwards to updateClassCount.
     */
    public Unit onClassListUpdated(ClassList classList) {
        updateClassCount(classList);
        return null;
    }

    public Unit onResultBuilderReady(ResultBuilder resultBuilder) {
        bindResultBuilder(resultBuilder);
        return null;
    }

    @Override
    public boolean enableUiAdapter() {
        return false;
    }

    /**
     * Clears the animation from all four tabs, then animates the tapped one, even when it is
     * already selected. The page changes only when the tab's index differs from currentIndex, and
     * onPageSelected then syncs the radio check again.
     */
    @Override
    public void onClick(View v) {
        playbackTab.clearAnimation();
        settingTab.clearAnimation();
        cloudTab.clearAnimation();
        courseTab.clearAnimation();

        switch (v.getId()) {
            case R.id.main_course_tab:
                courseTab.startAnimation(tabAnimation);
                if (currentIndex != INDEX_COURSE) {
                    currentIndex = INDEX_COURSE;
                    viewPager.setCurrentItem(currentIndex, false);
                    fragments.get(currentIndex).onPageShown();
                }
                break;
            case R.id.main_playback_tab:
                playbackTab.startAnimation(tabAnimation);
                if (currentIndex != INDEX_PLAYBACK) {
                    currentIndex = INDEX_PLAYBACK;
                    viewPager.setCurrentItem(currentIndex, false);
                    fragments.get(currentIndex).onPageShown();
                }
                break;
            case R.id.main_cloud_tab:
                cloudTab.startAnimation(tabAnimation);
                if (currentIndex != INDEX_CLOUD) {
                    currentIndex = INDEX_CLOUD;
                    viewPager.setCurrentItem(currentIndex, false);
                    fragments.get(currentIndex).onPageShown();
                }
                break;
            case R.id.main_setting_tab:
                settingTab.startAnimation(tabAnimation);
                if (currentIndex != INDEX_SETTING) {
                    currentIndex = INDEX_SETTING;
                    viewPager.setCurrentItem(currentIndex, false);
                    fragments.get(currentIndex).onPageShown();
                }
                break;
        }
    }
}
