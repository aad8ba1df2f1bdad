package com.jalnelia.aclass;

import android.content.Context;
import android.os.Process;

import com.velnovio.proxy.AppHost;
import com.velnovio.proxy.AppServices;
import com.velnovio.proxy.KeyValueStore;
import com.velnovio.proxy.Logger;
import com.velnovio.proxy.PermissionToggle;

/**
 * INTERIM, test host only. The app-module services (Pxx$$ServiceProvider298025748$$Proxy, filled
 * from AppProxies.kt) are not in the build while AppProxies.kt waits for classes of other areas
 * (CourseSession, WhiteBoardView, CwMessageSender, CloudOpener, ...). Until then the two services
 * the launch path reads are registered here, doing what AppProxies' createPreferenceProvider and
 * createAppInfoProvider do. Each one steps aside as soon as the real provider has registered it.
 * Delete this file once AppProxies.kt is in the build.
 */
final class InterimAppServices {

    private InterimAppServices() {
    }

    static void registerMissing(YKApplication app) {
        if (AppServices.serviceRegistry.get(KeyValueStore.class) == null) {
            AppServices.registerService(KeyValueStore.class, new KeyValueStore() {
                public void putString(String key, String value) { app.putString(key, value); }
                public String getString(String key) { return app.getString(key); }
                public void putInt(String key, int value) { app.putInt(key, value); }
                public void putLong(String key, long value) { app.putLong(key, value); }
                public void putBoolean(String key, boolean value) { app.putBoolean(key, value); }
                public int getInt(String key, int defaultValue) { return app.getInt(key, defaultValue); }
                public boolean getBoolean(String key, boolean defaultValue) { return app.getBoolean(key, defaultValue); }
                public long getLong(String key, long defaultValue) { return app.getLong(key, defaultValue); }
            });
        }
        if (AppServices.serviceRegistry.get(AppHost.class) == null) {
            AppServices.registerService(AppHost.class, new AppHost() {
                public Context getContext() { return app; }
                public String getEnvLabel(boolean withDot) { return getHostInfo(false); }
                public void reset() { YKApplication.resetApp(); }
                public void openActivity(Class cls) { app.openActivity(cls); }
                public void release() { }
                public String getStatus() { return "com.huomiao.ameeting"; }
                public String getDeviceName() { return android.os.Build.MODEL; }
                public String getChannelId() { return ""; }
                public String appVersionName(boolean format) { return ""; }
                public void initialize() { YKApplication.initialize(); }
                public void exitApp() {
                    app.finishAllActivities();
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
    }
}
