package server;

import static org.junit.Assert.assertTrue;

import com.jalnelia.rtc.youke.WenbaYoukeSdk;
import com.velnovio.data_module.enitiy.UserInfo;
import com.velnovio.data_module.global.UserLiveData;
import com.velnovio.data_module.utils.EventTool;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test rule: the backend stand-in on a free loopback port for one test, the app pointed at it,
 * and a seeded user signed in on request. Waits run on real time (Robolectric's clock is paused).
 */
public class Backend extends ExternalResource {

    public StandInServer server;

    @Override
    protected void before() throws Throwable {
        server = StandInServer.start(0);
        WenbaYoukeSdk.clearRooms();
        System.setProperty("ameeting.server", server.url());
        // the event reporter keeps the backend address it first saw, and static state survives
        // from one test to the next under Robolectric
        Field reporter = EventTool.class.getDeclaredField("sInstance");
        reporter.setAccessible(true);
        reporter.set(null, null);
    }

    @Override
    protected void after() {
        System.clearProperty("ameeting.server");
        server.stop();
    }

    /** Signs the seeded account in as a login would leave it: its user info with a valid token. */
    public UserInfo signIn(String account) {
        Map<String, Object> user = server.findUser(account);
        UserInfo info = new UserInfo();
        info.setUid(StandInServer.uid(user));
        info.setNickName((String) user.get("nickName"));
        info.setAccountName((String) user.get("accountName"));
        info.setPhone((String) user.get("phone"));
        info.setToken(server.issueToken(user));
        UserLiveData.Companion.getInstance().setValue(info);
        return info;
    }

    public static void waitFor(BooleanSupplier condition) {
        waitFor(10, condition);
    }

    /** Runs the main looper until the condition holds, failing after the given real seconds. */
    public static void waitFor(long seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
