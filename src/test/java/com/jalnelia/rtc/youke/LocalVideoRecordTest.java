package com.jalnelia.rtc.youke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaFormat;
import android.os.Looper;
import android.util.Size;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.zalroren.common.view.TextureViewCrop;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The own camera as the classroom starts it through the engine: the front camera opens at a
 * near-16:9 preview size, captured frames are encoded and pushed to the engine, the encode size
 * changes, and stopping closes it all.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalVideoRecordTest {

    private WenbaYoukeSdk sdk;

    @After
    public void tearDown() {
        if (sdk != null) {
            sdk.destroy();
        }
        idleAllLoopers();
        ShadowMediaCodec.clearCodecs();
    }

    @Test
    public void ownCameraIsEncodedAndPushedToTheEngine() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        addCameras(activity);
        // The encoder hands back what it gets, as a stand-in for the device's H.264 encoder.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(400_000, 400_000, (in, out) -> out.put(in)));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        TextureViewCrop head = new TextureViewCrop(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(head, new FrameLayout.LayoutParams(320, 180));
        activity.setContentView(root);
        head.setSurfaceTexture(new SurfaceTexture(1));

        sdk = WenbaYoukeSdk.create(activity, null);
        ArrayList<TextureView> views = new ArrayList<>();
        views.add(head);
        assertTrue(sdk.startLocalRecord(views, 320, 180, 12, 0));
        idleAllLoopers();

        assertEquals("Front Camera", sdk.getCameraName());
        Object[] started = sdk.getRecordEvents().get(0);
        assertEquals(104, started[0]);
        assertEquals(0, started[1]);

        // A camera frame at the chosen preview size (320x180, the largest 16:9 size that fits
        // the screen), as the image reader hands it on.
        VideoRecorder recorder = sdk.getLocalRecorder();
        recorder.encodeAsync(new byte[320 * 180 * 3 / 2]);
        assertEquals(1, sdk.getPushedFrames());
        // NV12 at the encode size
        assertEquals(320 * 180 * 3 / 2, sdk.getPushedBytes());
        // A second frame within the same sixth of a second is dropped (6 fps).
        recorder.encodeAsync(new byte[320 * 180 * 3 / 2]);
        assertEquals(1, sdk.getPushedFrames());

        assertEquals(13 * 8192, recorder.getBitrate());
        sdk.changeEncodeSize(640, 360, 0);
        assertEquals(64 * 8192, recorder.getBitrate());
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        recorder.encodeAsync(new byte[320 * 180 * 3 / 2]);
        assertEquals(2, sdk.getPushedFrames());
        assertEquals(320 * 180 * 3 / 2 + 640 * 360 * 3 / 2, sdk.getPushedBytes());

        sdk.stopLocalRecord();
        assertFalse(sdk.isRecording());
        assertEquals(105, sdk.getRecordEvents().get(sdk.getRecordEvents().size() - 1)[0]);
        assertEquals("Not Open", recorder.getCameraName());
    }

    private static void addCameras(Activity activity) {
        CameraManager manager = activity.getSystemService(CameraManager.class);
        shadowOf(manager).addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK));
        shadowOf(manager).addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT));
    }

    private static CameraCharacteristics camera(int facing) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.PRIVATE, new Size(1280, 720))
                .addOutputSize(ImageFormat.PRIVATE, new Size(640, 480))
                .addOutputSize(ImageFormat.PRIVATE, new Size(320, 180))
                .build());
        return characteristics;
    }

    private static void idleAllLoopers() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
    }
}
