/*
 * Bridges the native reliable messaging layer to the app: as its listener it logs in after a
 * successful connect, turns pushed messages into package-targeted broadcasts or event-bus posts,
 * and rebuilds the connection after error 1. start registers a connectivity and headset receiver,
 * two timers and the listener; stop undoes them, and start must run first because every broadcast
 * goes through the context it stores. The static currentStatus links the paths: login sets it, the
 * token timer reads it before pushing a new token, and the error handler and network receiver read
 * it to decide on a teardown.
 */
package com.jalnelia.aclass;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.base.utils.JsonUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.velnovio.base.log.DebugLog;
import com.velnovio.data_module.api.UserProvider;
import com.velnovio.data_module.enitiy.ApiFailedResponse;
import com.velnovio.data_module.enitiy.ApiResponse;
import com.velnovio.data_module.enitiy.ApiSuccessResponse;
import com.velnovio.data_module.enitiy.ClassUpdate;
import com.velnovio.data_module.enitiy.CloudDrivePushData;
import com.velnovio.data_module.enitiy.UserInfo;
import com.velnovio.data_module.global.UserLiveData;
import com.velnovio.data_module.repository.LoginRepository;
import com.velnovio.data_module.utils.EventTool;
import com.velnovio.event.EventPoster;
import com.velnovio.event.EventMessage;
import com.velnovio.framework.ktx.CoroutineCallback;
import com.velnovio.proxy.AppServices;
import com.velnovio.utils.ThreadUtils;
import com.reliable.OnReliableListener;
import com.reliable.ReliableApi;
import com.jalnelia.aclass.extensions.EventExtensionsKt;
import com.jalnelia.aclass.log.LogUploader;
import com.jalnelia.aclass.utils.NetUtils;
import com.jalnelia.rtc.youke.VideoLog;

import java.util.Timer;
import java.util.TimerTask;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONException;
import org.json.JSONObject;

public class YkService implements OnReliableListener {
    /**
     * Static, so it is shared by every instance and is written from worker threads, timer threads
     * and the receiver.
     */
    private static Status currentStatus = Status.Status_Init;
    /**
     * Set only by the connectivity receiver; false until the first connectivity broadcast arrives,
     * so an early error 1 does not trigger a teardown.
     */
    public static boolean hasNetwork;
    public static boolean headsetPlugged;

    /**
     * Only STATUS_OFFLINE and STATUS_ONLINE are read, in getStatusData.
     */
    public static int STATUS_UNKNOWN = 0;
    public static int STATUS_STANDBY = 1;
    public static int STATUS_OFFLINE = 2;
    public static int STATUS_ONLINE = 3;

    private final String subscribeKey = "subscribe";
    private final String courseMessageTitle = "课程消息";
    private NotificationManager notificationManager;
    private final String serviceId = "service_01";
    private boolean destroyed;

    private Context context;

    private Timer tokenTimer = null;
    private TimerTask tokenTask = null;

    private Timer logTimer = null;
    private TimerTask logTask = null;

    private LoginRepository loginRepository = new LoginRepository();

    @Override
    public void onConnectNotify(int error_code) {
        VideoLog.logInfo("YkService", "on_connect_notify result = " + error_code);
        if (0 == error_code) {
            sendLoginMessage();
        }
    }

    @Override
    public void onDisconnectNotify() {
        VideoLog.logInfo("YkService", "on_disconnect_notify");
    }

    @Override
    public void onReconnectNotify(int error_code) {
        VideoLog.logInfo("YkService", "on_reconnect_notify code = " + error_code);
        sendActionBroadcast("ReConnectServer");
    }

    @Override
    public void onError(int error_code) {
        VideoLog.logInfo("YkService", "on_error code = " + error_code + " hasNetWork:" + hasNetwork);
        if (error_code == 1) {
            currentStatus = Status.Status_NeedReConnect;
            if (hasNetwork) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        destroyReliableIfNeedReconnect();
                    }
                });
            }
        } else if (error_code == 2) {
            sendActionBroadcast("FinishActivity");
        }
    }

    @Override
    public void onMessage(int msgid, byte[] message) {
        dispatchMessage(msgid, message);
    }

    @Override
    public byte[] getStatusData() {
        String body = "{" + "\"status\":" + (CourseSession.getInstance() == null ? STATUS_OFFLINE : STATUS_ONLINE) + "}";
        return body.getBytes();
    }

    private void sendLoginMessage() {
        // The send and token reads run off the callback thread on a worker.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Set before the login check, so a logged-out user leaves the status at
                // Connect_Success rather than LoginFailed.
                currentStatus = Status.Status_Connect_Success;
                int ret;
                if (!UserLiveData.Companion.getInstance().isLoggedIn()) {
                    VideoLog.logInfo("YkService", "login request getUid = null");
                    return;
                }
                int uid = AppServices.getService(UserProvider.class).getUser().getUid();

                JSONObject body = new JSONObject();
                VideoLog.logInfo("YkService", "login request body" + body.toString());

                try {
                    body.put("uid", uid);
                    body.put("client_type", 20);
                    body.put("token", AppServices.getService(UserProvider.class).getUser().getToken());
                    body.put("reconnect", 2);
                    // 日志中不输出token
                    JSONObject logBody = new JSONObject(body.toString());
                    logBody.put("token", "***");
                    VideoLog.logInfo("YkService", "login request body" + logBody.toString());
                    // A negative return means the send failed; zero or more counts as login
                    // success.
                    ret = ReliableApi.jni_reliable_send_message(100, body.toString().getBytes());
                    if (ret < 0) {
                        VideoLog.logInfo("YkService", "send login message failed:" + ret);
                        currentStatus = Status.Status_LoginFailed;
                    } else {
                        VideoLog.logInfo("YkService", "send login message success\n");
                        currentStatus = Status.Status_LoginSuccess;
                        // The token is read again after the send and handed to the native layer
                        // only on success, matching the token timer, which pushes tokens only in
                        // LoginSuccess.
                        String newToken = AppServices.getService(UserProvider.class).getUser().getToken();
                        ReliableApi.jni_reliable_set_token(newToken.getBytes());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        });
    }

    private void dispatchMessage(int msgid, byte[] message) {
        // Decodes with the platform default charset.
        String json = new String(message);
        VideoLog.logInfo("YkService", "yttest on_message msgid = " + msgid + " json:" + json + " len:" + message.length);
        // Msgids not listed here are logged above and otherwise dropped.
        switch (msgid) {
            // 163, 164 and 165 are forwarded as raw JSON in a broadcast whose action names the
            // course event, with a null course id.
            case 163:
                sendCourseBroadcast(null, "CourseCountdown", json);
                break;
            case 164:
                sendCourseBroadcast(null, "UpdateCourse", json);
                break;
            case 165:
                sendCourseBroadcast(null, "RefreshCourse", json);
                break;
            case 166:
            case 167:
                // Unlike 118/119 and 169, this parse is not wrapped, so a parse exception here
                // reaches onMessage.
                CloudDrivePushData cloudData = JsonUtils.fromJson(json, CloudDrivePushData.class);
                EventPoster.post(cloudData);

                break;
            case 118:
            case 119:
                // A parse failure is only printed; nothing is posted for that message.
                try {
                    EventMessage data = JsonUtils.fromJson(json, EventMessage.class);
                    EventPoster.post(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 168:
                // 班级列表需要刷新
                LiveEventBus.get("class_reload").post(0);
                break;
            case 169:
                // 班级状态变更
                try {
                    ClassUpdate data = JsonUtils.fromJson(json, ClassUpdate.class);
                    // A null parse result is not posted to the class_update channel.
                    if (null != data) {
                        LiveEventBus.get("class_update").post(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void sendActionBroadcast(String action) {
        // Each broadcast is limited to one fixed package, so other apps do not receive it.
        Intent intent = new Intent();
        intent.setPackage("com.huomiao.ameeting");
        intent.setAction(action);
        sendBroadcast(intent);
    }

    private void sendBroadcast(Intent intent) {
        // Throws if start has not set the context yet.
        context.sendBroadcast(intent);
    }

    private void sendCourseBroadcast(String courseId, String action, String json) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setPackage("com.huomiao.ameeting");
        intent.putExtra("courseid", courseId);
        intent.putExtra("jsontxt", json);

        sendBroadcast(intent);
    }

    public void start(Context ctx) {
        // The context must be stored before the listener is registered at the end, because
        // callbacks broadcast through it.
        context = ctx;

        destroyed = false;
        VideoLog.logInfo("YkService", "onCreate() " + this);

        //添加监听网络变化的广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        // The receiver may fire soon after this with the current connectivity state, which sets
        // hasNetwork.
        context.registerReceiver(connectivityReceiver, filter, null, null);

        // Both timers cancel any earlier instance first, so a second start does not run duplicate
        // timers.
        startTokenRefresh();
        startLogUploadTimer();

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        ReliableApi.setOnReliableListener(this);
    }

    public void stop() {
        destroyed = true;
        VideoLog.logInfo("YkService", "onDestroy() " + this);
        // The listener is cleared first so no native callback uses this instance during teardown.
        ReliableApi.setOnReliableListener(null);
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered,
        // for example when stop runs twice; the exception is only printed.
        try {
            context.unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both task and timer are cancelled so the timer thread ends and no pending run fires
        // after stop.
        if (null != tokenTask) {    // 停止轮询用户信息
            tokenTask.cancel();
            tokenTimer.cancel();
            tokenTask = null;
            tokenTimer = null;
        }
        if (null != logTask) {
            logTask.cancel();
            logTimer.cancel();
            logTask = null;
            logTimer = null;
        }
    }

    // 接收网络变更广播
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than the two registered ones is ignored.
            switch (intent.getAction()) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    VideoLog.logInfo("YkService", "yttest intentReceiver action:" + NetUtils.getNetworkType(context));
                    // NetUtils returns -1 for no network; other connection types fall through and
                    // leave hasNetwork unchanged.
                    int type = NetUtils.getNetworkType(context);
                    switch (type) {
                        case ConnectivityManager.TYPE_MOBILE:
                            hasNetwork = true;
                            // While a rebuild is pending, the app is not told about the network
                            // change; the teardown below runs instead.
                            if (currentStatus != Status.Status_NeedReConnect) {
                                broadcastNetworkState();
                            }
                            // Restarting the refresh makes a token check run 5 s after network
                            // returns instead of waiting up to 20 minutes.
                            startTokenRefresh();
                            destroyReliableIfNeedReconnect();
                            break;
                        case ConnectivityManager.TYPE_WIFI:
                            hasNetwork = true;
                            if (currentStatus != Status.Status_NeedReConnect) {
                                broadcastNetworkState();
                            }
                            startTokenRefresh();
                            destroyReliableIfNeedReconnect();
                            break;
                        case -1:
                            hasNetwork = false;
                            broadcastNetworkState();
                            break;
                    }
                    break;

                case Intent.ACTION_HEADSET_PLUG:
                    // State 1 means plugged and 0 unplugged; any other value leaves headsetPlugged
                    // as it was.
                    if (intent.hasExtra("state")) {
                        int audioType = intent.getIntExtra("state", 0);
                        if (audioType == 1) {
                            headsetPlugged = true;
                        } else if (audioType == 0) {
                            headsetPlugged = false;
                        }
                    }
                    break;
            }
        }
    };

    // 发送网络状态广播
    private void broadcastNetworkState() {
        Intent intent = new Intent();
        intent.setAction("NetWorkState");
        intent.setPackage("com.huomiao.ameeting");
        // Sends the boolean under "value", true for mobile or wifi and false when no network is
        // found.
        intent.putExtra("value", hasNetwork);
        context.sendBroadcast(intent);
    }

    // 20分钟心跳，刷新token
    private void startTokenRefresh() {
        // Cancels the old timer before making a new one, since each connectivity broadcast calls
        // this again.
        if (null != tokenTask) {    // 停止轮询用户信息
            tokenTask.cancel();
            tokenTimer.cancel();
            tokenTask = null;
            tokenTimer = null;
        }

        tokenTimer = new Timer();
        tokenTask = new TimerTask() {
            @Override
            public void run() {
                // Each tick skips the request when there is no network or no logged-in user; the
                // next tick retries.
                if (NetUtils.getNetworkType(YKApplication.getInstance()) != -1) {
                    //只登陆状态下才需要刷新
                    if (UserLiveData.Companion.getInstance().isLoggedIn()) {
                        loginRepository.fetchUserInfo(new CoroutineCallback<ApiResponse<UserInfo>>() {
                            @Override
                            public CoroutineContext getContext() {
                                // The user info request runs its callback on the IO dispatcher.
                                return Dispatchers.getIO();
                            }

                            @Override
                            public void onSuccess(ApiResponse<UserInfo> result) {
                                if (result instanceof ApiSuccessResponse) {
                                    ApiSuccessResponse<UserInfo> successResponse = (ApiSuccessResponse<UserInfo>) result;
                                    if (null != successResponse.getData()) {
                                        String token = successResponse.getData().getToken();
                                        // Only a changed token is stored, pushed and posted, so
                                        // unchanged refreshes cause no events.
                                        if (!AppServices.getService(UserProvider.class).getUser().getToken().equals(token)) {
                                            AppServices.getService(UserProvider.class).getUser().setToken(token);
                                            // The native layer gets the new token only after a
                                            // successful login; before that, sendLoginMessage
                                            // sends the token it reads at login.
                                            if (currentStatus == Status.Status_LoginSuccess) {
                                                ReliableApi.jni_reliable_set_token(token.getBytes());
                                            }
                                            LiveEventBus.get("token").post(token);
                                        }
                                    }
                                } else if (result instanceof ApiFailedResponse) {
                                    ApiFailedResponse<UserInfo> failedResponse = (ApiFailedResponse<UserInfo>) result;
                                    // The code is a boxed value, so the null check comes first;
                                    // only code 7 leads to leave-room reporting, a toast and cache
                                    // clearing.
                                    if (null != failedResponse.getCode() && failedResponse.getCode() == 7) {
                                        DebugLog.log("Morgan", "message:" + failedResponse.getMessage());
                                        EventExtensionsKt.reportLeaveRoom(EventTool.Companion.getInstance(), "10", "token失效退出房间");
                                        // The toast needs the UI thread, while this callback runs
                                        // on the IO dispatcher.
                                        ThreadUtils.runOnUiThread(() -> {
                                            AppServices.getToastService().showMessage(context.getApplicationContext(),
                                                    failedResponse.getMessage(), 1, 17);
                                        });
                                        // Clearing the cache waits 1000 ms, giving the toast and
                                        // the leave-room report time to start first.
                                        ThreadUtils.runDelayed(() -> {
                                            AppServices.getCacheService().clear();
                                        }, 1000L);
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }
                        });
                    }
                }
            }
        };
        // First run after 5000 ms, then every 1,200,000 ms (20 × 60 × 1000), measured from the
        // start of each run.
        tokenTimer.schedule(tokenTask, 5 * 1000, 20 * 60 * 1000);
    }

    private synchronized void destroyReliableIfNeedReconnect() {
        // Status goes back to Init before the teardown, so repeat calls do nothing until onError
        // sets NeedReConnect again. Synchronized, so the error thread and the network broadcast
        // cannot both pass the check.
        if (currentStatus == Status.Status_NeedReConnect) {
            currentStatus = Status.Status_Init;
            int ret = ReliableApi.jni_reliable_destroy();
            VideoLog.logInfo("YkService", "youke service logout onDestroy ret:" + ret);
            // After the native destroy, the application sets the reliable layer up again; the
            // status stays Init until the next connect callback.
            YKApplication.initReliable();
        }
    }

    // 一天检测一次是否超过23小时50分钟没有上传了就上传一次
    private void startLogUploadTimer() {
        if (null != logTask) {
            logTask.cancel();
            logTimer.cancel();
            logTask = null;
            logTimer = null;
        }

        logTimer = new Timer();
        logTask = new TimerTask() {
            @Override
            public void run() {
                // A missing stored time reads as 0, so the first check after install always finds
                // the gap large enough and uploads.
                long lastUploadNormal = YKApplication.getInstance().getLong("lastNormalLogTime", 0L);
                if (NetUtils.getNetworkType(YKApplication.getInstance()) != -1) {
                    // 85,800,000 ms is 23 h 50 min; a last upload at 10:00 checked next day at
                    // 09:55 gives 23 h 55 min and uploads, while a check at 09:45 waits another
                    // day.
                    if (System.currentTimeMillis() - lastUploadNormal >= 85800000L) {
                        LogUploader uploader = LogUploader.getInstance();
                        VideoLog.logInfo("YkService", "yttest ykservice uploadLog:" + uploader);
                        // A null uploader is skipped and the check repeats on the next daily run.
                        if (null != uploader) {
                            uploader.upload();
                        }
                    }
                }
            }
        };
        // First check after 30,000 ms, then every 86,400,000 ms (24 × 60 × 60 × 1000).
        logTimer.schedule(logTask, 30 * 1000, 24 * 60 * 60 * 1000);
    }

    /**
     * Lifecycle values held in currentStatus; NeedReConnect is the one state that triggers a
     * rebuild.
     */
    enum Status {
        Status_Init,
        Status_Connecting,
        Status_Connect_Success,
        Status_LoginFailed,
        Status_LoginSuccess,
        Status_NeedReConnect,
    }

    /**
     * True from stop until the next start; false before the first start.
     */
    public boolean isDestroyed() {
        return destroyed;
    }
}
