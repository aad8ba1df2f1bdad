/*
 * Checks that long-link pushes from the Backend rule's server reach the app after the main screen
 * has logged in over the link. Every test first goes through openMain, which waits until a message
 * 100 carrying the current user's uid has gone out after the screen was built. Only then are
 * pushes injected with ReliableApi.push, as UTF-8 JSON bytes. Results are read back in three ways:
 * the cloud list item's click and the activity intent it starts, or a subscriber registered on the
 * app's bus.
 */
package com.jalnelia.aclass;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static server.Backend.waitFor;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.huomiao.ameeting.R;
import com.jalnelia.aclass.activity.MainActivity;
import com.reliable.ReliableApi;
import com.velnovio.data_module.enitiy.CloudDiverFile;
import com.velnovio.data_module.global.UserLiveData;
import com.velnovio.event.EventBusUtils;
import com.velnovio.event.EventMessage;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Backend;

/**
 * Long-link pushes that go out on the app's event bus: a document's conversion (166) reaches the
 * main screen's cloud page, and a server event (118/119) reaches whoever registered on the bus.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkPushRestTest {
    /**
     * The application Robolectric built for this test; its shadow records the activities the app
     * asks to start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public Backend backend = new Backend();

    private MainActivity main;

    @Before
    public void setUp() {
        // Runs before every test, so UserLiveData already holds a user whose uid openMain can look
        // for.
        backend.signIn("student1");
    }

    /** Opens the main screen and waits for its link login as the signed-in user. */
    private ActivityController<MainActivity> openMain() {
        // Marks how many messages were sent before this screen, so a login sent earlier, such as
        // the first user's in the relogin test, cannot satisfy the wait below.
        int sent = ReliableApi.getSentMessages().size();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Built from the user signed in at this moment: after student2 signs in, the fragment
        // carries student2's uid, so only the new user's login matches.
        String uid = "\"uid\":" + UserLiveData.Companion.getInstance().getValue().getUid() + ",";
        waitFor(() -> {
            List<ReliableApi.Sent> all = ReliableApi.getSentMessages();
            // Looks only at the slice from the mark to the end, for a message 100 whose body holds
            // the `"uid":<n>,` fragment.
            return all.subList(sent, all.size()).stream().anyMatch(m -> m.msgId == 100 && m.body.contains(uid));
        });
        return controller;
    }

    /** Logging out closes the main screen and its link; the next login's main screen has one again. */
    @Test
    public void theNextLoginsMainScreenLogsInOverTheLinkAgain() {
        ActivityController<MainActivity> first = openMain();
        // Logout comes before destroy so the first screen ends its session and link while the
        // activity still exists.
        first.get().logout();
        first.destroy();

        backend.signIn("student2");
        // The test's check is openMain's own wait for a new message 100 with student2's uid.
        openMain();
    }

    @Test
    public void aConversionPushGivesTheCloudPagesDocumentItsConvertedFile() {
        // A LinkedHashMap keeps the keys in insertion order. previewUrl is empty, so the only
        // preview url the item can carry at the end is the one the push delivers.
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("id", 7);
        file.put("fileId", "7");
        file.put("parentDir", 0);
        file.put("name", "slides.pptx");
        file.put("fileType", 3);
        file.put("previewUrl", "");
        // Added before openMain so that the cloud page's first load already lists this file.
        backend.server.list("cloud_files").add(file);
        openMain();
        main.findViewById(R.id.main_cloud_tab).performClick();
        ListView list = main.findViewById(R.id.cloud_file_list);
        // Both counts are needed: the adapter can hold the item before the list has laid out a
        // row, and performItemClick below uses getChildAt(0).
        waitFor(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);

        String converted = backend.server.url() + "/files/courseware/fractions.pdf";
        // The push names the seeded file by fileId 7 and gives a convUrl served by the test
        // server.
        String push = "{\"file\":{\"fileId\":7,\"convUrl\":\"" + converted + "\"}}";
        ReliableApi.push(166, push.getBytes(StandardCharsets.UTF_8));
        // Runs the main-looper work the push posted, so the listed item has its converted url
        // before the click.
        ShadowLooper.idleMainLooper();
        list.performItemClick(list.getChildAt(0), 0, 0);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("/cloud/CLOUD_PRE_VIEW_PDF", opened.getStringExtra("fragment_route"));
        // The cloud file travels inside the fragment_args bundle under CLOUD_FILE_INFO; its
        // previewUrl must now be the push's convUrl.
        CloudDiverFile shown = (CloudDiverFile) opened.getBundleExtra("fragment_args").getSerializable("CLOUD_FILE_INFO");
        assertEquals(converted, shown.getPreviewUrl());
    }

    public static class Subscriber {
        final List<EventMessage> events = new ArrayList<>();

        @Subscribe
        public void onEvent(EventMessage event) {
            // Posts may come from another thread than the test's wait, so adds and the size read
            // both lock the list.
            synchronized (events) {
                events.add(event);
            }
        }
    }

    @Test
    public void serverEventsReachASubscriberOfTheAppsBus() {
        openMain();
        Subscriber subscriber = new Subscriber();
        EventBusUtils.register(subscriber);
        try {
            // Two pushes, 118 and 119, each expected to produce one bus event, so the wait needs
            // exactly two.
            ReliableApi.push(118, "{\"type\":1}".getBytes(StandardCharsets.UTF_8));
            ReliableApi.push(119, "{\"type\":2}".getBytes(StandardCharsets.UTF_8));
            waitFor(() -> {
                synchronized (subscriber.events) {
                    return subscriber.events.size() == 2;
                }
            });
        } finally {
            // Runs in finally, so a failed wait still takes the subscriber off the bus.
            EventBusUtils.unregister(subscriber);
        }
    }
}
