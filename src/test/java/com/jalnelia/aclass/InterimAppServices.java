package com.jalnelia.aclass;

import android.content.Context;
import android.os.Process;

import androidx.lifecycle.LiveData;

import com.alibaba.android.arouter.launcher.ARouter;
import com.jalnelia.aclass.utils.ToastUtils;
import com.velnovio.data_module.api.DataServiceKeyAlt;
import com.velnovio.data_module.api.IUser;
import com.velnovio.data_module.enitiy.UserInfo;
import com.velnovio.data_module.global.UserLiveData;
import com.velnovio.proxy.AccountService;
import com.velnovio.proxy.AppHost;
import com.velnovio.proxy.CacheService;
import com.velnovio.proxy.ClientInfoProvider;
import com.velnovio.proxy.RouteService;
import com.velnovio.proxy.AppServices;
import com.velnovio.proxy.KeyValueStore;
import com.velnovio.proxy.Logger;
import com.velnovio.proxy.PermissionToggle;

import java.util.HashMap;
import java.util.Map;

/**
 * INTERIM, test host only. The app-module services (Pxx$$ServiceProvider298025748$$Proxy, filled
 * from AppProxies.kt) are not in the build while AppProxies.kt waits for classes of other areas
 * (CourseSession, WhiteBoardView, CwMessageSender, CloudOpener, ...). Until then the services the
 * tested paths read are registered here, each doing what its AppProxies factory does, on the
 * current application like them (the registry is static and outlives a test's application). Each
 * one steps aside once the real provider registers it.
 * Delete this file once AppProxies.kt is in the build.
 */
final class InterimAppServices {

    private InterimAppServices() {
    }

    static void registerMissing() {
        if (AppServices.serviceRegistry.get(KeyValueStore.class) == null) {
            AppServices.registerService(KeyValueStore.class, new KeyValueStore() {
                public void putString(String key, String value) { YKApplication.the().putString(key, value); }
                public String getString(String key) { return YKApplication.the().getString(key); }
                public void putInt(String key, int value) { YKApplication.the().putInt(key, value); }
                public void putLong(String key, long value) { YKApplication.the().putLong(key, value); }
                public void putBoolean(String key, boolean value) { YKApplication.the().putBoolean(key, value); }
                public int getInt(String key, int defaultValue) { return YKApplication.the().getInt(key, defaultValue); }
                public boolean getBoolean(String key, boolean defaultValue) { return YKApplication.the().getBoolean(key, defaultValue); }
                public long getLong(String key, long defaultValue) { return YKApplication.the().getLong(key, defaultValue); }
            });
        }
        if (AppServices.serviceRegistry.get(AppHost.class) == null) {
            AppServices.registerService(AppHost.class, new AppHost() {
                public Context getContext() { return YKApplication.the(); }
                public String getEnvLabel(boolean withDot) { return getHostInfo(false); }
                public void reset() { YKApplication.resetApp(); }
                public void openActivity(Class cls) { YKApplication.the().openActivity(cls); }
                public void release() { }
                public String getStatus() { return "com.huomiao.ameeting"; }
                public String getDeviceName() { return android.os.Build.MODEL; }
                public String getChannelId() { return ""; }
                public String appVersionName(boolean format) { return ""; }
                public void initialize() { YKApplication.initialize(); }
                public void exitApp() {
                    YKApplication.the().finishAllActivities();
                    Process.killProcess(Process.myPid());
                }
                public String getHostInfo(boolean withScheme) { return AppServices.getAppService().getAppName(); }
            });
        }
        // createLogProvider writes only in debug builds; the board's stroke code logs through it.
        if (AppServices.serviceRegistry.get(Logger.class) == null) {
            AppServices.registerService(Logger.class, new Logger() {
                public void logDebug(String tag, String message) { }
                public void logError(String tag, String message) { }
                public void logInfo(String tag, String message) { }
                public void logDebugAll(String tag, String message) { }
                public void logInfoAll(String tag, String message) { }
            });
        }
        // The brush-stroke debug flags (dots between stamps, borders), both off.
        if (AppServices.serviceRegistry.get(PermissionToggle.class) == null) {
            AppServices.registerService(PermissionToggle.class, new PermissionToggle() {
                private boolean muted;
                private boolean hidden;
                public void setMuted(boolean muted) { this.muted = muted; }
                public void setHidden(boolean hidden) { this.hidden = hidden; }
                public boolean isMuted() { return muted; }
                public boolean isHidden() { return hidden; }
            });
        }
        // The login path (login helper): createCacheProvider, createToastProvider,
        // createRequestHeaderProvider (the fields that need no other area), createUserProvider and
        // createAccountProvider -> createLoginProvider().logoutAndNavigate() with no main screen.
        if (AppServices.serviceRegistry.get(CacheService.class) == null) {
            AppServices.registerService(CacheService.class, new CacheService() {
                public int getAccountKey(int serverId) { return serverId; }
                public void clearSession() { UserLiveData.Companion.getInstance().setValue(new UserInfo()); }
                public void clear() { clearSession(); YKApplication.the().putBoolean("auto_login", false); }
                public void clearAll() { clear(); }
            });
        }
        if (AppServices.serviceRegistry.get(RouteService.class) == null) {
            AppServices.registerService(RouteService.class, new RouteService() {
                public void showToast(Context c, String message, int duration) { ToastUtils.showText(c, message, duration); }
                public void showToast(Context c, int resId, int duration, int gravity) { showTip(c, resId, duration, gravity); }
                public void showMessage(Context c, String message, int duration, int gravity) { showGravityToast(c, message, duration, gravity); }
                public void showTip(Context c, int resId, int duration, int gravity) { showGravityToast(c, c.getString(resId), duration, gravity); }
                public void showGravityToast(Context c, String message, int duration, int gravity) {
                    ToastUtils.showWithGravity(c, message, duration, gravity, 0, 0);
                }
            });
        }
        if (AppServices.serviceRegistry.get(ClientInfoProvider.class) == null) {
            AppServices.registerService(ClientInfoProvider.class, new ClientInfoProvider() {
                public Map<String, String> getHeaders() {
                    UserInfo user = UserLiveData.Companion.getInstance().getValue();
                    Map<String, String> headers = new HashMap<>();
                    headers.put("ci-uid", UserLiveData.Companion.getInstance().isLoggedIn() ? String.valueOf(user.getUid()) : "");
                    headers.put("ci-token", user.getToken());
                    headers.put("ci-orgid", String.valueOf(user.getOrgId()));
                    headers.put("ci-type", "5");
                    return headers;
                }
            });
        }
        if (AppServices.serviceRegistry.get(DataServiceKeyAlt.class) == null) {
            IUser user = new IUser() {
                public LiveData<UserInfo> getUserLiveData() { return UserLiveData.Companion.getInstance(); }
                public UserInfo getUserInfo() { return UserLiveData.Companion.getInstance().getValue(); }
                public UserInfo getUser() { return getUserInfo(); }
                public LiveData<UserInfo> getUserInfoLiveData() { return getUserLiveData(); }
            };
            AppServices.registerService(DataServiceKeyAlt.class, user);
            AppServices.registerService(IUser.class, user);
        }
        if (AppServices.serviceRegistry.get(AccountService.class) == null) {
            AppServices.registerService(AccountService.class, () -> {
                YKApplication.the().putBoolean("auto_login_qa", false);
                YKApplication.the().putBoolean("auto_login", false);
                UserLiveData.Companion.getInstance().setValue(new UserInfo());
                ARouter.getInstance().build("/login/activity/SmsLoginActivity").navigation();
            });
        }
    }
}
