/*
 * Robolectric test of the H5 page route. It starts SingleFragmentActivity with a route extra and
 * an argument bundle, then checks that the WebView loaded the given url and that the title view
 * shows the given title. Next it calls the bridge's Java-side interface directly, as page script
 * would, with a cmd 1 message, and drains the main looper. Finally it reads the next started
 * activity and expects the same route carrying the message's url, its title and the title bar
 * switched on.
 */
package com.base.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.base.activity.SingleFragmentActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.huomiao.ameeting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * An H5 page (/pxx/h5page) loads its url under its title; a message the page sends over the JS
 * bridge runs its command, here cmd 1, which opens another H5 page.
 */
@RunWith(RobolectricTestRunner.class)
public class H5BridgeTest {

    @Test
    public void bridgeMessageOpensAnotherH5Page() {
        Bundle args = new Bundle();
        args.putString("url", "https://m.acmemeet.example/task/a");
        args.putString("title", "Tasks");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleFragmentActivity.class)
                .putExtra(SingleFragmentActivity.EXTRA_ROUTE, "/pxx/h5page")
                .putExtra(SingleFragmentActivity.EXTRA_ARGS, args);
        // setup() runs create, start, resume and the first layout, so the fragment has already
        // issued its loadUrl before the checks.
        SingleFragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();

        BridgeWebView web = activity.findViewById(R.id.web_view);
        // The WebView shadow records the last loadUrl call instead of fetching the page.
        assertEquals("https://m.acmemeet.example/task/a", shadowOf(web).getLastLoadedUrl());
        assertEquals("Tasks", ((TextView) activity.findViewById(R.id.title_view)).getText().toString());

        // what the page's WebViewJavascriptBridge.send(...) hands to the native side
        BridgeWebView.NativeSide bridge = (BridgeWebView.NativeSide) shadowOf(web).getJavascriptInterface(BridgeWebView.INTERFACE_NAME);
        // The fields are mapped as the checks below show: bcNavTitle becomes the title argument,
        // and showNav "1" becomes the show_title_container_view flag.
        bridge.send("{\"cmd\":1,\"url\":\"https://m.acmemeet.example/task/b\",\"showNav\":\"1\",\"bcNavTitle\":\"Detail\"}", "");
        // Runs the tasks queued on the main looper, so that any navigation posted while handling
        // the message has happened before the started activity is read.
        ShadowLooper.idleMainLooper();

        // Robolectric records startActivity intents instead of launching them; this takes the next
        // recorded one.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/pxx/h5page", next.getStringExtra(SingleFragmentActivity.EXTRA_ROUTE));
        Bundle nextArgs = next.getBundleExtra(SingleFragmentActivity.EXTRA_ARGS);
        assertEquals("https://m.acmemeet.example/task/b", nextArgs.getString("url"));
        assertEquals("Detail", nextArgs.getString("title"));
        // The string "1" from the message arrives as boolean true in the new page's arguments.
        assertTrue(nextArgs.getBoolean("show_title_container_view"));
    }
}
