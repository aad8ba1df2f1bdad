/*
 * Tests the app's link service as it runs after YKApplication.initialize for a signed-in student1.
 * setUp stores the token and the count of messages already sent. login and logins then look only
 * at messages sent after that mark. Results are read from several places: broadcasts received
 * under the permission the app sends with, YkService's static flags, toasts, the server's event
 * list, uploaded files, and the application's stored lastNormalLogTime.
 */
package com.jalnelia.aclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.Backend.waitFor;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.jalnelia.aclass.log.LogWriter;
import com.reliable.ReliableApi;
import com.velnovio.data_module.global.UserLiveData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Backend;
import server.StandInServer;

/**
 * The long link as the app starts it once a user is logged in: login message 100 over the link,
 * a server push turned into the app's broadcast, network and headset tracking, the token check
 * that ends an expired session, and the daily log upload.
 */
@RunWith(RobolectricTestRunner.class)
public class YkServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public Backend backend = new Backend();
    /**
     * The token the server issued at sign-in; the link must carry exactly this one.
     */
    private String token;
    /**
     * Index of the first message sent after setUp, shared by login and logins.
     */
    private int sentBefore;

    @Before
    public void setUp() throws Exception {
        token = backend.signIn("student1").getToken();
        sentBefore = ReliableApi.getSentMessages().size();
        // what the main screen does for a logged-in user
        YKApplication.initialize();
    }

    private ReliableApi.Sent login() {
        // Waits for exactly one login message and for the link's token bytes, decoded as UTF-8, to
        // equal the issued token.
        waitFor(() -> logins() == 1 && ReliableApi.getToken() != null
                && token.equals(new String(ReliableApi.getToken(), StandardCharsets.UTF_8)));
        // Returns the message at the mark, that is, the first one sent after initialize, as the
        // login.
        return ReliableApi.getSentMessages().get(sentBefore);
    }

    @Test
    public void logsInOverTheLinkAndAPushBecomesTheCountdownBroadcast() throws Exception {
        JSONObject body = new JSONObject(login().body);
        // student1 logs in as uid 1001, with client_type 20 and the issued token.
        assertEquals(1001, body.getInt("uid"));
        assertEquals(20, body.getInt("client_type"));
        assertEquals(token, body.getString("token"));

        List<Intent> received = new ArrayList<>();
        // Registered with the broadcast permission, so only a sender holding it reaches this
        // receiver.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("CourseCountdown"), "com.huomiao.ameeting.SECURITY_PXX100", null);
        // Push 163 with this body is expected to come back unchanged as the CourseCountdown
        // broadcast's jsontxt extra.
        String push = "{\"course_id\":\"c1\",\"countdown\":300}";
        ReliableApi.push(163, push.getBytes(StandardCharsets.UTF_8));
        waitFor(() -> !received.isEmpty());
        assertEquals(push, received.get(0).getStringExtra("jsontxt"));

        // error 1: the link is rebuilt once the network is back, and the login goes again
        ReliableApi.error(1);
        // Runs the error handling on the main looper before the connectivity broadcast arrives.
        ShadowLooper.idleMainLooper();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Two logins: the original one plus the one sent again on the rebuilt link.
        waitFor(() -> logins() == 2);
    }

    private long logins() {
        // Counts message 100 only from the mark onward, so logins sent before setUp never count.
        List<ReliableApi.Sent> all = ReliableApi.getSentMessages();
        return all.subList(sentBefore, all.size()).stream().filter(s -> s.msgId == 100).count();
    }

    @Test
    public void networkLossAndHeadsetAreTracked() {
        List<Intent> received = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("NetWorkState"), "com.huomiao.ameeting.SECURITY_PXX100", null);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity broadcast read as network loss.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> !received.isEmpty());
        // The default here is true, so a broadcast without the value extra fails the check.
        assertFalse(received.get(0).getBooleanExtra("value", true));
        assertFalse(YkService.hasNetwork);

        // Headset state 1 sets headsetPlugged and state 0 clears it; idling the looper runs the
        // receiver before each check.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        ShadowLooper.idleMainLooper();
        assertTrue(YkService.headsetPlugged);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        ShadowLooper.idleMainLooper();
        assertFalse(YkService.headsetPlugged);
    }

    @Test
    public void anExpiredTokenEndsTheSession() {
        login();
        // Revoked on the server, so the app's next token check with it fails.
        backend.server.revokeToken(token);

        // the first token check runs 5 s after the start
        waitFor(() -> "Login expired, please log in again".equals(ShadowToast.getTextOfLatestToast()));
        // Runs main-looper work due within the next second, so the logout that follows the toast
        // has happened before isLoggedIn is checked.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(UserLiveData.Companion.getInstance().isLoggedIn());
        waitFor(() -> {
            synchronized (backend.server.events()) {
                for (Object e : backend.server.events()) {
                    Map<String, Object> event = StandInServer.castMap(e);
                    // Looks for server event 10058 with the extra shown; eventType is read as
                    // Number, so any numeric type it is stored as matches.
                    if (((Number) event.get("eventType")).intValue() == 10058
                            && "token失效退出房间".equals(event.get("extra"))) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    @Test
    public void theDaysLogGoesUpOnTheDailyCheck() {
        LogWriter log = LogWriter.forContext(app);
        // The line written here must reach the uploaded file.
        log.info("YkServiceTest", "a line of today's log");

        // the first check runs 30 s after the start
        String path = "/files/log/" + log.getFile().getName();
        // Uses a 45 s wait, longer than the 30 s before the first check, on the upload path built
        // from the log file's name.
        waitFor(45, () -> backend.server.files().containsKey(path));
        // Worked example of the line format: tag "YkServiceTest" and the message give
        // "I/YkServiceTest: a line of today's log\n".
        assertTrue(new String(backend.server.files().get(path), StandardCharsets.UTF_8).contains("I/YkServiceTest: a line of today's log\n"));
        // recorded once the upload has answered
        waitFor(() -> YKApplication.getInstance().getLong("lastNormalLogTime", 0L) > 0);
    }
}
