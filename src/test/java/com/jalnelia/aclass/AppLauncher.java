/*
 * Runs the app under Robolectric from its launcher activity and reports the first screen left
 * waiting for input. launch starts the backend on a free port and points the app at it through a
 * system property. It always clears the property and stops the server afterwards, even on failure.
 * launchApp builds each started activity in turn and polls for the next start intent. dump walks
 * the chosen screen's view tree, and that of any showing dialog, printing one line per visible
 * text or control. main lets the class run outside a test runner and return an exit code.
 */
package com.jalnelia.aclass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.StandInServer;

import java.util.ArrayList;
import java.util.List;

/**
 * "Start the app": starts the app as Android does, from the manifest's launcher activity (the
 * Application first), follows the screens it opens itself (ARouter's startActivity calls) to the
 * first one that waits for the user, and prints that screen's visible texts and controls, dialogs
 * included. The backend stand-in (stubs/server) runs in-process on a free loopback port meanwhile,
 * and the app is pointed at it (ServerEnv's "ameeting.server"). Not matched by surefire's default
 * includes; README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    public static void main(String[] args) {
        // runClasses still honours @RunWith, so Robolectric sets up the app just as a test task
        // would.
        Result r = JUnitCore.runClasses(AppLauncher.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // Exit code 0 only when the launch test passed, so a script can check the result.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // Port 0 asks for any free port; url() reports the port actually bound.
        StandInServer server = StandInServer.start(0);
        // Set before any activity is built, so code that reads the property during the launch sees
        // this server.
        System.setProperty("ameeting.server", server.url());
        System.out.println("Backend stand-in at " + server.url());
        try {
            launchApp();
        } finally {
            // Cleared in finally, so a failed launch does not leave the property behind for later
            // tests in the same JVM.
            System.clearProperty("ameeting.server");
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private void launchApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Resolves the launcher-category activity within the app's own package, as the home screen
        // would.
        String launcher = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        // Gives the intent an explicit component, because the loop below loads each hop's class
        // from the intent's component.
        intent.setClassName(app, launcher);

        List<Activity> started = new ArrayList<>();
        // Each screen may open the next one by itself; at most 10 hops.
        for (int hop = 0; intent != null && hop < 10; hop++) {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            System.out.println("-> " + cls.getName() + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
            // setup() runs the lifecycle through resume, where a screen may start the next one.
            // The activity is kept in the list even if it finishes.
            started.add(Robolectric.buildActivity(cls, intent).setup().get());
            // Cleared so the loop stops unless this screen starts another within the wait below.
            intent = null;
            // ARouter runs its interceptors on a worker thread: give a navigation time to arrive
            for (long end = System.currentTimeMillis() + 3000; intent == null && System.currentTimeMillis() < end; ) {
                // Runs tasks posted to the main thread, where a navigation from a worker ends up
                // as a startActivity call.
                ShadowLooper.idleMainLooper();
                intent = shadowOf(app).getNextStartedActivity();
                if (intent == null) {
                    // Sleeps between polls so the worker thread can progress; each hop waits at
                    // most 3 seconds.
                    Thread.sleep(50);
                }
            }
        }
        Activity screen = null;
        // The last started activity that is not finishing is the one on top; screens that finished
        // themselves are skipped.
        for (Activity a : started) {
            if (!a.isFinishing()) {
                screen = a;
            }
        }
        if (screen == null) {
            System.out.println("The app ended without a screen waiting for the user.");
            return;
        }
        System.out.println("Waiting for the user: " + screen.getClass().getName());
        dump(screen.getWindow().getDecorView(), "  ");
        // Dialogs have their own windows outside the activity's decor view, so they are dumped
        // separately.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("  Dialog:");
                dump(dialog.getWindow().getDecorView(), "    ");
            }
        }
    }

    private static void dump(View v, String indent) {
        // The children of a hidden view are skipped too, since they cannot be seen.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = null;
        // EditText, CompoundButton and Button are all TextViews, so the plain TextView branch must
        // come after them.
        if (v instanceof EditText) {
            line = "[input " + name(v) + "] \"" + ((EditText) v).getText() + "\" hint \"" + ((EditText) v).getHint() + "\"";
        } else if (v instanceof CompoundButton) {
            line = "[" + (((CompoundButton) v).isChecked() ? "x" : " ") + "] " + ((TextView) v).getText();
        } else if (v instanceof Button) {
            line = "[button] " + ((Button) v).getText();
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line = ((TextView) v).getText().toString();
        } else if (v.hasOnClickListeners() && !(v instanceof ViewGroup)) {
            line = "[control " + name(v) + "]";
        }
        if (line != null) {
            System.out.println(indent + line);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                // Children keep the same indent, so the output is a flat list.
                dump(g.getChildAt(i), indent);
            }
        }
    }

    private static String name(View v) {
        try {
            // Ids of 0 or below have no resource name. A positive id that is not a resource makes
            // getResourceEntryName throw, and the catch then gives an empty name.
            return v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        } catch (Exception e) {
            return "";
        }
    }
}
