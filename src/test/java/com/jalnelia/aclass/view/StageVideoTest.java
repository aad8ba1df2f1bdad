/*
 * Drives the classroom's member stage under Robolectric through the WenbaYoukeSdk hooks. Engine
 * callbacks and permission changes are fed in as the engine would deliver them, and the main
 * looper is idled so the UI reacts. The tests then assert the SDK's recorded state: the recording
 * flag, camera name, record events, pushed frames and bytes, and players. ownVideoOnStage sets up
 * two shadow cameras and a pass-through AVC encoder, enters the class as student1 and starts the
 * own camera. drawn must run on the head's TextureView before the start callback. tearDown ends
 * the session and clears codecs so each test starts empty.
 */
package com.jalnelia.aclass.view;

import static com.jalnelia.aclass.view.CourseWarePagesTest.enter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.Backend.waitFor;

import android.Manifest;
import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaFormat;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.huomiao.ameeting.R;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.rtc.youke.VideoPlayer;
import com.jalnelia.rtc.youke.VideoRecorder;
import com.jalnelia.rtc.youke.WenbaYoukeSdk;
import com.velnovio.data_module.enitiy.CourseMember;
import com.velnovio.framework.activity.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import server.Backend;

/**
 * Video on the member stage: a student the teacher puts on stage publishes the front camera
 * through the engine (re-encoded when the head is enlarged and the screen turns, stopped by the
 * teacher); a remote member's camera and screen share play into the head view and the share view.
 */
@RunWith(RobolectricTestRunner.class)
public class StageVideoTest {

    /**
     * Backend wraps every test as a rule; its server holds the course data that a test may edit
     * before entering the class.
     */
    @Rule
    public Backend backend = new Backend();

    @Before
    public void setUp() {
        // Granted up front so the camera and microphone can start without a runtime permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        // Ends the CourseSession so the next test does not inherit its session state; clearCodecs
        // drops the AVC encoder registered in ownVideoOnStage.
        CourseSession.quitSession();
        ShadowMediaCodec.clearCodecs();
    }

    /** The head's texture gets its surface once drawn, as the framework announces it. */
    private static void drawn(TextureView view) {
        // Views are never drawn here, so a texture is attached and the listener is called by hand;
        // the 320x180 size equals the smaller output size offered by camera().
        SurfaceTexture texture = new SurfaceTexture(1);
        view.setSurfaceTexture(texture);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 320, 180);
    }

    /** The student on stage with the camera on, as the teacher starts it. */
    private Activity ownVideoOnStage() {
        // Camera "0" faces back and "1" faces front; the tests expect the front one, reported as
        // "Front Camera".
        CameraManager cameras = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK));
        shadowOf(cameras).addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT));
        // the device's encoder hands back what it gets
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(400_000, 400_000, (in, out) -> out.put(in)));
        // Both CodecConfig buffers registered above are 400000 bytes, more than the largest frame
        // pushed here (640x360 at 1.5 bytes per pixel = 345600). The lambda copies input to
        // output, so pushed bytes equal the size of each frame handed to the encoder. enter joins
        // course 246810 as student1 and returns a view whose context is the classroom Activity.
        Activity activity = (Activity) enter(backend, "student1", "246810").getContext();
        WenbaYoukeSdk sdk = WenbaYoukeSdk.getInstance();

        // the teacher puts the student on stage, the head is drawn, and the teacher starts the video
        sdk.setMemberPermission(3, 1001, 2);
        // Idling lets the stage add the holder for uid 1001, the student's own head, before it is
        // looked up.
        ShadowLooper.idleMainLooper();
        HeadStageLayout stage = activity.findViewById(R.id.v_head_stage_layout);
        // Drawn before the start callback so the head's surface exists when recording begins.
        drawn(stage.getUserHolder(1001).getHeadView().getTextureView());
        sdk.getListener().onStartVideoRecord(0, 0);
        // Runs the main-thread work posted by the start callback, so the camera is open before the
        // tests assert.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void onStageTheOwnCameraIsEncodedAndPushed() throws Exception {
        // The accelerometer is added before entering, so listeners the app registers find a
        // sensor; the later sensor event reaches only registered listeners.
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // the course encodes an enlarged head at 640x360
        backend.server.list("courses").stream().filter(c -> "246810".equals(c.get("inviteCode"))).findFirst().get()
                .put("videoSizes", Map.of("large_width", 640, "large_height", 360));
        // videoSizes is set on the course record before entering, so the enlarged size is read as
        // 640x360.
        ownVideoOnStage();
        WenbaYoukeSdk sdk = WenbaYoukeSdk.getInstance();
        assertTrue(sdk.isRecording());
        assertEquals("Front Camera", sdk.getCameraName());
        // The first record event's two fields are checked as raw values, 104 and 0; the stop at
        // the end must append one whose first field is 105.
        assertEquals(104, sdk.getRecordEvents().get(0)[0]);
        assertEquals(0, sdk.getRecordEvents().get(0)[1]);
        // a camera frame (preview 320x180) is encoded at the small head size and pushed
        VideoRecorder recorder = sdk.getLocalRecorder();
        // 13 * 8192 = 106496, the bitrate expected while the head is small.
        assertEquals(13 * 8192, recorder.getBitrate());
        // 320 * 180 * 3 / 2 = 86400 bytes is one YUV 4:2:0 frame of the 320x180 preview. It leaves
        // as 192 * 108 * 3 / 2 = 31104 pushed bytes, so the frame is scaled to the small head size
        // before encoding.
        recorder.encodeAsync(new byte[320 * 180 * 3 / 2]);
        assertEquals(1, sdk.getPushedFrames());
        assertEquals(192 * 108 * 3 / 2, sdk.getPushedBytes());
        // a second frame within the same sixth of a second is dropped (6 fps)
        recorder.encodeAsync(new byte[320 * 180 * 3 / 2]);
        assertEquals(1, sdk.getPushedFrames());

        // the teacher enlarges the head, the screen turns: the next frame is encoded large
        sdk.setMemberPermission(3, 1001, 32);
        ShadowLooper.idleMainLooper();
        // Display rotation 90 and a reading with gravity along x (9.8, 0, 0) together describe a
        // device held sideways.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WindowManager.class).getDefaultDisplay())
                .setRotation(Surface.ROTATION_90);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{9.8f, 0, 0}).build());
        // Idles 200 ms of looper time so delayed work from the permission and sensor changes has
        // run before the bitrate is read.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // 64 * 8192 = 524288, the bitrate for the enlarged head.
        assertEquals(64 * 8192, recorder.getBitrate());
        recorder.encodeAsync(new byte[320 * 180 * 3 / 2]);
        assertEquals(2, sdk.getPushedFrames());
        // 31104 from the first frame plus 640 * 360 * 3 / 2 = 345600 from the large one, 376704 in
        // all.
        assertEquals(192 * 108 * 3 / 2 + 640 * 360 * 3 / 2, sdk.getPushedBytes());

        // the teacher stops the video
        sdk.getListener().onStopVideoRecord(0);
        // Checked without idling, so the stop takes effect inside the callback itself.
        assertFalse(sdk.isRecording());
        assertEquals("Not Open", sdk.getCameraName());
        assertEquals(105, sdk.getRecordEvents().get(sdk.getRecordEvents().size() - 1)[0]);
    }

    @Test
    public void aPictureTakenAfterTheTeacherStoppedTheVideoLeavesTheCameraOff() {
        ownVideoOnStage();
        WenbaYoukeSdk sdk = WenbaYoukeSdk.getInstance();
        CourseSession session = CourseSession.getInstance();
        // a picture taken on video pauses the camera until the picker answers
        session.takePicture(true);
        assertFalse(sdk.isRecording());
        session.onActivityResultHandle(4, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(sdk.isRecording());

        // After the teacher's stop, the same picture round leaves recording off, so a restart
        // depends on the teacher's state and not only on the pause.
        sdk.getListener().onStopVideoRecord(0);
        session.takePicture(true);
        session.onActivityResultHandle(4, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertFalse(sdk.isRecording());
    }

    @Test
    public void aLostCameraStartsAgainWhenTheClassComesBack() {
        BaseActivity activity = (BaseActivity) ownVideoOnStage();
        WenbaYoukeSdk sdk = WenbaYoukeSdk.getInstance();
        // One record event so far, from the start in ownVideoOnStage.
        assertEquals(1, sdk.getRecordEvents().size());
        // triggerDisconnect reports the cameras as lost; the app answers by setting
        // onResumeListener, which waitFor polls for.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class)).triggerDisconnect();
        waitFor(() -> activity.onResumeListener != null);

        // Resuming runs that listener and starts recording again: a second record event whose
        // second field is 0, on the front camera.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        assertEquals(2, sdk.getRecordEvents().size());
        assertEquals(0, sdk.getRecordEvents().get(1)[1]);
        assertEquals("Front Camera", sdk.getCameraName());
    }

    @Test
    public void aRemoteCameraAndScreenSharePlayOnStage() {
        Activity activity = (Activity) enter(backend, "student1", "246810").getContext();
        WenbaYoukeSdk sdk = WenbaYoukeSdk.getInstance();
        // Uid 2001, named Wang, enters as the remote member whose head the stage adds after
        // idling.
        sdk.remoteUserEnter(2001, 9, 0, "Wang", 0, "");
        ShadowLooper.idleMainLooper();
        HeadStageLayout stage = activity.findViewById(R.id.v_head_stage_layout);
        UserHeadView head = stage.getUserHolder(2001).getHeadView();

        // the engine announces the teacher's camera: it plays into the teacher's head at its size
        sdk.getListener().onVchStartPlay(0, 2001);
        ShadowLooper.idleMainLooper();
        // getPlayer takes the uid and the channel; channel 0 carries the camera, 1 the screen
        // share.
        VideoPlayer player = sdk.getPlayer(2001, 0);
        assertSame(head.getTextureView(), player.getDisplayView());
        // its 16:9 picture in a 4:3 head is widened by 4/3 and cut at the sides
        head.getTextureView().layout(0, 0, 400, 300);
        float[] transform = new float[9];
        head.getTextureView().getTransform(null).getValues(transform);
        assertEquals(4f / 3, transform[Matrix.MSCALE_X], 0.01f);

        // the screen share shows in its own view
        sdk.getListener().onVchStartPlay(1, 2001);
        ShadowLooper.idleMainLooper();
        View share = activity.findViewById(R.id.screen_share);
        assertSame(share, sdk.getPlayer(2001, 1).getDisplayView());
        assertEquals(View.VISIBLE, share.getVisibility());

        // Stopping channel 0 drops its player at once, without idling.
        sdk.getListener().onVchStopPlay(0, 2001);
        assertNull(sdk.getPlayer(2001, 0));
    }

    @Test
    public void aHeadBoundToAMemberWhoLeftShowsNoHint() {
        Activity activity = (Activity) enter(backend, "student1", "246810").getContext();
        WenbaYoukeSdk.getInstance().remoteUserEnter(2001, 9, 0, "Wang", 0, "");
        ShadowLooper.idleMainLooper();
        UserHeadView head = ((HeadStageLayout) activity.findViewById(R.id.v_head_stage_layout)).getUserHolder(2001).getHeadView();
        // the teacher's device reports no camera permission, then the teacher goes
        CourseMember teacher = CourseSession.getInstance().getMembersMap().get(2001);
        // The head is rebound after each change so it shows the new state. The hint shows for
        // device state 2 and hides once online state is 2, even though device state stays 2.
        teacher.setDeviceState(2);
        head.bindCourseMember(teacher);
        assertEquals(View.VISIBLE, head.findViewById(R.id.tv_hint).getVisibility());
        teacher.setOnlineState(2);
        head.bindCourseMember(teacher);
        assertEquals(View.GONE, head.findViewById(R.id.tv_hint).getVisibility());
    }

    /**
     * Builds characteristics for one shadow camera: the given facing, sensor orientation 270, and
     * two PRIVATE-format output sizes, 1280x720 and 320x180; the preview in these tests runs at
     * 320x180.
     */
    private static CameraCharacteristics camera(int facing) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.PRIVATE, new Size(1280, 720))
                .addOutputSize(ImageFormat.PRIVATE, new Size(320, 180))
                .build());
        return characteristics;
    }
}
