package com.jalnelia.aclass;

import com.velnovio.proxy.PdfCore;
import com.youke.pdf.PdfRendererCore;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.activity.ComponentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.board.aclass.pen.WhiteBoardView;
import com.jalnelia.aclass.activity.MainActivity;
import com.jalnelia.aclass.activity.SlashActivity;
import com.reliable.ReliableApi;
import com.velnovio.impl.ServerEnv;
import com.velnovio.lifecycle.api.LifecycleApi;
import com.velnovio.proxy.AppServices;
import com.velnovio.proxy.LoginProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: fills the service registry, runs the modules' init hooks, starts the router,
 * keeps the app's preferences and follows the running activities.
 */
public class YKApplication extends Application {

    private static YKApplication instance;
    private static boolean initialized;
    private static boolean linkReleased;
    private static YkService ykService;

    private SharedPreferences preferences;
    /**
     * Created activities in start order; the last one is the top.
     */
    private final List<Activity> activities = new ArrayList<>();
    private MainActivity mainActivity;

    public static YKApplication the() {
        return instance;
    }

    public static YKApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = getSharedPreferences("yk_config", Context.MODE_PRIVATE);
        // the mine tab's brush-stroke switch, as it was last saved
        WhiteBoardView.debugDraw = getBoolean("bi_feng", false);
        registerActivityLifecycleCallbacks(new ActivityTracker());
        AppServices.initServices(this);
        LifecycleApi.init(this);
        ARouter.init(this);
        PdfCore.registerDecoder(PdfCore.versionDefault, PdfRendererCore.FACTORY);
    }

    /**
     * What may only start once the user has agreed to the privacy terms: the long-link service and
     * the link. Runs once; later calls (every main screen start) only build the link again when
     * the main screen that went before destroyed it.
     */
    public static void initialize() {
        if (initialized) {
            if (linkReleased) {
                linkReleased = false;
                initReliable();
            }
            return;
        }
        initialized = true;
        linkReleased = false;
        ykService = new YkService();
        ykService.start(instance);
        initReliable();
    }

    /**
     * The app is going away: the long-link service stops, and a next start initializes again.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        if (ykService != null) {
            ykService.stop();
            ykService = null;
        }
        initialized = false;
    }

    /**
     * Brings up the long link to the push host; YkService hears it connect and logs in over it.
     * Also the rebuild after the link reported error 1.
     */
    public static void initReliable() {
        ReliableApi.jni_reliable_init(ServerEnv.getPusherHost().getBytes());
    }

    /**
     * Sends the long link the classroom status (105) YkService reports: online while a course
     * session exists. The course screen calls it as it opens and as it goes.
     */
    public static void updateCourseState() {
        String body = "{\"status\":" + (CourseSession.getInstance() == null ? YkService.STATUS_OFFLINE : YkService.STATUS_ONLINE) + "}";
        ReliableApi.jni_reliable_send_message(105, body.getBytes());
    }

    /**
     * Closes every screen and starts again from the launcher screen.
     */
    public static void resetApp() {
        instance.finishAllActivities();
        instance.openActivity(SlashActivity.class);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void saveValue(String key, String value) {
        putString(key, value);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    /**
     * Starts the screen from outside any activity, in a new task when none is running.
     */
    public void openActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public ComponentActivity getTopActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i) instanceof ComponentActivity) {
                return (ComponentActivity) activities.get(i);
            }
        }
        return null;
    }

    public void finishAllActivities() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    /**
     * The main screen is going away (with the link it destroyed): it is no longer the one logout
     * goes through.
     */
    public void release() {
        mainActivity = null;
        linkReleased = true;
    }

    /**
     * Forgets the logged-in user.
     */
    public void clearLoginState() {
        AppServices.getService(LoginProvider.class).clearUserInfo();
    }

    private class ActivityTracker implements ActivityLifecycleCallbacks {
        /**
         * Started screens; none means the app went to the background. A class in progress then
         * tells the teacher the user is away (a replay reports leaving the screen), and tells
         * again when the user is back.
         */
        private int started;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(activity);
            if (activity instanceof MainActivity) {
                mainActivity = (MainActivity) activity;
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (started++ == 0 && CourseSession.getInstance() != null) {
                CourseSession.getInstance().sendUserLeaveState(false);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            CourseSession session = CourseSession.getInstance();
            if (--started == 0 && session != null) {
                session.sendUserLeaveState(true);
                if (CourseSession.isReplayMode()) {
                    session.reportScreenLeave();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
            if (activity == mainActivity) {
                mainActivity = null;
            }
        }
    }
}
