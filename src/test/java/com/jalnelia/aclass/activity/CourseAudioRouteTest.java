/*
 * Drives a course activity through a series of headset changes and checks the AudioManager route
 * after each one. Robolectric shadows set the Bluetooth adapter's headset profile and the
 * wired-headset flag, and a broadcast then makes the app look again. Each step starts from the
 * route the step before it left, so the steps must stay in this order.
 */
package com.jalnelia.aclass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.AudioManager;

import com.jalnelia.aclass.CourseSession;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.Backend;

/**
 * In class the sound goes to a connected Bluetooth headset; plugging a wired headset takes it
 * there, and with both gone it goes to the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseAudioRouteTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public Backend backend = new Backend();

    @After
    public void tearDown() {
        // CourseSession is reached through static calls, so it is quit here to keep one test's
        // session out of the next test.
        CourseSession.quitSession();
    }

    @Test
    public void headsetAndBluetoothSwitchTheRouteInClass() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        AudioManager audio = app.getSystemService(AudioManager.class);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // This is set before the activity is built, so the route chosen on entry already sees a
        // connected Bluetooth headset.
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);

        backend.signIn("student1");
        Robolectric.buildActivity(CourseActivity.class, Backend.route(Backend.connect("246810"), 1001)).setup();
        // Moves the main looper clock on by 200 ms, so route work posted with a delay on entry has
        // run before the checks.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // entering with the Bluetooth headset connected
        assertTrue(audio.isBluetoothScoOn());
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());

        // a wired headset is plugged in
        audio.setWiredHeadsetOn(true);
        // The flag is set before the broadcast, so a receiver that reads the audio state on the
        // plug event already sees the wired headset.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        ShadowLooper.idleMainLooper();
        assertFalse(audio.isBluetoothScoOn());
        assertFalse(audio.isSpeakerphoneOn());

        // it is pulled out and the Bluetooth headset goes off: the speaker
        audio.setWiredHeadsetOn(false);
        // This changes before the unplug broadcast, so that one broadcast finds neither headset
        // and the route falls back to the speaker.
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_DISCONNECTED);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        ShadowLooper.idleMainLooper();
        assertTrue(audio.isSpeakerphoneOn());
        assertFalse(audio.isBluetoothScoOn());

        // the Bluetooth headset connects again
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        // The state-change broadcast carries no extras. It only makes the app read the profile
        // state set just above.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(audio.isBluetoothScoOn());
        assertFalse(audio.isSpeakerphoneOn());
    }
}
