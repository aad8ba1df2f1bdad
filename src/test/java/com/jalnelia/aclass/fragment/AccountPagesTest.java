/*
 * Opens each page through open, which builds a SingleFragmentActivity from a route and its
 * arguments and resets the click throttle so the first tap counts. The tests then tap the page's
 * views and check the next started intent, the backend's user records, toasts and broadcasts.
 * confirmCancellation holds the steps shared by the successful and the refused cancellation. The
 * refused case first marks the user on the backend with unregisterBlocked.
 */
package com.jalnelia.aclass.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.Backend.nextStarted;
import static server.Backend.waitFor;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.base.activity.SingleFragmentActivity;
import com.huomiao.ameeting.R;
import com.jalnelia.aclass.YKApplication;
import com.jalnelia.aclass.utils.ClickUtils;
import com.jalnelia.aclass.utils.FileDirs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import server.Backend;

/**
 * The pages behind the mine tab's rows, each in its SingleFragmentActivity: settings (the
 * cancel-account row; its logout is in SmsLoginTest), account cancellation against the backend stand-in (done, and refused with
 * code 85), about us (an agreement link opens its H5 page) and the parent-monitor brands.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public Backend backend = new Backend();

    @Before
    public void setUp() throws Exception {
        backend.signIn("student1");
    }

    /**
     * Public and static so other tests can open routed pages the same way; args may be null.
     */
    public static SingleFragmentActivity open(String route, Bundle args) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleFragmentActivity.class)
                .putExtra(SingleFragmentActivity.EXTRA_ROUTE, route)
                .putExtra(SingleFragmentActivity.EXTRA_ARGS, args);
        SingleFragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();
        // a click within 500 ms of the last one the app's clock counted is dropped; the last one
        // may be another test's, on another clock
        Field app = ClickUtils.class.getDeclaredField("app");
        app.setAccessible(true);
        Field last = ClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // With the last click set to -500, any clock reading of 0 or more is at least 500 ms
        // later, so the next click passes the check.
        last.setLong(app.get(null), -500);
        return activity;
    }

    @Test
    public void settingsOpenAccountCancellation() throws Exception {
        SingleFragmentActivity activity = open("/pxx/SETTING", null);
        activity.findViewById(R.id.btn_unregister).performClick();
        assertEquals("/pxx/CANCELLED_ACCOUNT", nextStarted().getStringExtra(SingleFragmentActivity.EXTRA_ROUTE));
    }

    private SingleFragmentActivity confirmCancellation() throws Exception {
        SingleFragmentActivity activity = open("/pxx/CANCELLED_ACCOUNT", null);
        // The warning must name the signed-in account's phone number before the cancellation can
        // go on.
        assertTrue(((TextView) activity.findViewById(R.id.waring_tips)).getText().toString().contains("13800000001"));
        ((CheckBox) activity.findViewById(R.id.cb_agree)).setChecked(true);
        // The agreement box is ticked first. The tap then opens a confirmation dialog, and only
        // that dialog's confirm button goes on to the request.
        activity.findViewById(R.id.v_unregister).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        return activity;
    }

    @Test
    public void cancelAccountUnregistersOnTheServer() throws Exception {
        SingleFragmentActivity activity = confirmCancellation();

        // The request completes asynchronously, and the page finishes after the answer arrives, so
        // the backend and toast checks come after this wait.
        waitFor(activity::isFinishing);
        assertNull(backend.server.findUser("student1"));
        assertEquals(app.getString(R.string.str_unregister_ok), ShadowToast.getTextOfLatestToast());
        // A TokenInvalid broadcast must be among the broadcasts recorded so far.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "TokenInvalid".equals(i.getAction())));
    }

    @Test
    public void refusedCancellationShowsTheFailureNotice() throws Exception {
        // Marks the user so the backend refuses the cancellation.
        backend.server.findUser("student1").put("unregisterBlocked", true);
        SingleFragmentActivity activity = confirmCancellation();

        View failed = activity.findViewById(R.id.tv_unregister_failed);
        waitFor(() -> failed.getVisibility() == View.VISIBLE);
        assertFalse(activity.isFinishing());
        // After the refusal, the user must still exist on the backend and the page must stay open,
        // showing the failure notice.
        assertTrue(backend.server.findUser("student1") != null);
    }

    @Test
    public void aboutUsAgreementOpensItsH5Page() throws Exception {
        SingleFragmentActivity activity = open("/pxx/ABOUT_US", null);
        assertTrue(((TextView) activity.findViewById(R.id.tv_version)).getText().toString().startsWith("V"));

        activity.findViewById(R.id.tv_user_agreement).performClick();
        Intent h5 = nextStarted();
        assertEquals("/pxx/h5page", h5.getStringExtra(SingleFragmentActivity.EXTRA_ROUTE));
        Bundle args = h5.getBundleExtra(SingleFragmentActivity.EXTRA_ARGS);
        assertEquals(app.getString(R.string.user_agreement), args.getString("title"));
        // The URL carries a version parameter, and the H5 page built from the same intent must
        // load exactly that URL in its WebView.
        assertTrue(args.getString("url").contains("version="));
        SingleFragmentActivity page = Robolectric.buildActivity(SingleFragmentActivity.class, h5).setup().get();
        assertEquals(args.getString("url"), shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void sevenQuickTapsOnAboutUsCopyTheAssetsAndResetTheSettings() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Sets eye_protect to true first so the reset can be seen. Afterwards it reads false even
        // with a default of true.
        YKApplication.the().putBoolean("eye_protect", true);
        SingleFragmentActivity activity = open("/pxx/ABOUT_US", null);
        View backdoor = activity.findViewById(R.id.v_backdoor);
        // The seven taps run back to back with no looper idling between them.
        for (int i = 0; i < 7; i++) {
            backdoor.performClick();
        }

        waitFor(() -> "copy complete".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(FileDirs.getRootDir(), "assets/lookup/purity.png").isFile());
        assertFalse(YKApplication.the().getBoolean("eye_protect", true));
        // The backdoor view is enabled again once the copy has finished.
        assertTrue(backdoor.isEnabled());
    }

    @Test
    public void parentMonitorBrandOpensItsGuide() throws Exception {
        SingleFragmentActivity activity = open("/pxx/PARENT_MONITOR", null);
        ViewGroup brands = activity.findViewById(R.id.brand_container);
        // Taps the first brand in the container; the guide page's title is then checked against
        // that brand's name.
        brands.getChildAt(0).performClick();
        Intent guide = nextStarted();
        assertEquals("/pxx/BRAND_MONITOR", guide.getStringExtra(SingleFragmentActivity.EXTRA_ROUTE));

        SingleFragmentActivity page = Robolectric.buildActivity(SingleFragmentActivity.class, guide).setup().get();
        // The expected title is the monitor-device format string filled with the brand's name
        // string.
        assertEquals(app.getString(R.string.str_monitor_device, app.getString(R.string.str_brand_huawei)),
                ((TextView) page.findViewById(R.id.common_title)).getText().toString());
    }
}
