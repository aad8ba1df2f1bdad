/*
 * Captures camera frames through Camera2Helper, encodes them and pushes the encoded bytes to the
 * SDK, reporting start as event 104 and stop as event 105. startRecord checks the first
 * TextureView, then startCamera clears earlier resources and takes one of two paths. With OpenGL,
 * a GlPipeline applies lookup and beauty filters and feeds RGBA frames to the encoder. Without it,
 * image reader bytes reach the encoder through encodeAsync. Each use of the shared encoder field
 * copies it to a local and checks for null, because changeResolution and stopRecord can replace or
 * release it.
 */
package com.jalnelia.rtc.youke;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.view.Surface;
import android.view.TextureView;

import com.velnovio.framework.activity.BaseActivity;
import com.zalroren.common.view.TextureViewCrop;
import com.jalnelia.rtc.opengl.BeautyFilter;
import com.jalnelia.rtc.opengl.GlPipeline;
import com.jalnelia.rtc.opengl.LookupFilter;
import com.jalnelia.rtc.opengl.SurfaceRenderer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import kotlin.Unit;

@SuppressWarnings("deprecation")
public class VideoRecorder {

    /**
     * Presets must stay sorted by ascending width, because pickResolution returns the first match.
     * The constructor arguments are width, bitrate and max bitrate in kilobytes per second.
     */
    static Resolution[] resolutionPresets = {
            new Resolution(160, 6, 8),
            new Resolution(320, 13, 16),
            new Resolution(480, 25, 32),
            new Resolution(640, 64, 80),
    };


    private static class Resolution {
        int width;
        int bitrate;
        int maxBitrate;

        public Resolution(int width, int bitrateKBps, int maxBitrateKBps) {
            this.width = width;
            // Converts kilobytes per second to bits per second, so the 160 preset gets 6*1024*8 =
            // 49152 bps and a maximum of 65536 bps.
            this.bitrate = bitrateKBps * 1024 * 8;
            this.maxBitrate = maxBitrateKBps * 1024 * 8;
        }
    }

    private static class RecordSink {
    }

    private RecordConfig config = null;
    private RecordSink sink;

    private WenbaYoukeSdk sdk;
    private int outWidth;
    private int outHeight;
    private Resolution resolution;

    private final int sessionId;
    private int previewWidth = 640;
    private int previewHeight = 320;
    private com.jalnelia.rtc.codec.VideoEncoder encoder;
    volatile GlPipeline glPipeline;
    private Surface surface;
    private SurfaceRenderer renderer;
    /**
     * This fixed rate is passed to every encoder that configureEncoder builds.
     */
    private final int frameRate = 6;

    private boolean useOpenGl = false;
    private Camera2Helper camera;

    /**
     * 当前摄像头的方向: 1 前置摄像头, 0 后置摄像头
     */
    private volatile int cameraFacing = -1;
    /**
     * releaseResources sets this back to true, so the first completed capture after each restart
     * calls notifyFirstFrame exactly once.
     */
    private boolean needsStart = true;

    public VideoRecorder(WenbaYoukeSdk sdk, int outWidth, int outHeight, int sessionId) {
        this.sdk = sdk;
        this.config = sdk.getRecordConfig();
        this.outWidth = outWidth;
        this.outHeight = outHeight;
        this.sessionId = sessionId;
        // The bitrate preset follows the requested output width, not the camera preview size.
        this.resolution = pickResolution(this.outWidth);
    }

    /**
     * Returns the first preset at least as wide as width. For example, 400 maps to the 480 preset,
     * and anything wider than 640 falls back to the last preset.
     */
    private Resolution pickResolution(int width) {
        for (Resolution r : resolutionPresets) {
            if (width <= r.width) {
                return r;
            }
        }
        return resolutionPresets[resolutionPresets.length - 1];
    }

    /**
     * @param textureViews 如果使用具备Gl渲染的texture，则传入第一个参数为Gl渲染的view
     * @param rotation  旋转90度的倍数
     * @return true或者false
     */
    public boolean startRecord(List<TextureView> textureViews, int rotation) {
        try {
            // Both view checks throw before the inner try, so they skip the event 104 report in
            // its finally block. The outer catch rethrows through sneakyThrow.
            if (textureViews.get(0) == null) {
                String msg = "holder.getSurface() == null";
                VideoLog.logWarn("lqp", msg);
                throw new Exception(msg);
            }

            if (!textureViews.get(0).isAvailable()) {
                VideoLog.logWarn("lqp", "startRecord: surface is not valid");
                throw new Exception("surface is not valid");
            }

            Exception error = null;
            try {
                boolean result = startCamera(textureViews, rotation);
                // After a successful start, a camera error registers a restart with the activity's
                // resume listener, using the same views and rotation.
                this.camera.setOnError(() -> startRecordAsync(textureViews, rotation));
                return result;

            } catch (Exception e) {
                // On failure, the partly built camera and pipeline are torn down, and cameraFacing
                // is set to -2 so getCameraName reports "Open Failed". The exception is kept for
                // the report.
                releaseResources();
                cameraFacing = -2;
                error = e;
                throw e;
            } finally {
                // 状态上报给 SDK
                HashMap<String, Object> extra = new LinkedHashMap<>();
                // The report carries a message only when the failure's exception has a non-null
                // message.
                if (error != null && error.getMessage() != null) {
                    extra.put("msg", error.getMessage());
                }
                if (this.sink != null) {
                    extra.put("outWidth", this.outWidth);
                    extra.put("outHeight", this.outHeight);
                    throw null;
                }

                // The second argument of event 104 is 1 on failure and 0 on success.
                if (error != null) {
                    this.sdk.reportEvent(104, 1, 0L, extra);
                } else {
                    this.sdk.reportEvent(104, 0, 0L, extra);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void configureEncoder(int width, int height, int orientation, int inputFormat) throws Exception {
        // Releasing first leaves at most one encoder alive. The source size is the preview, the
        // target is outWidth by outHeight, and the bitrate comes from the current preset.
        releaseEncoder();
        encoder = new com.jalnelia.rtc.codec.VideoEncoder(
                config.codecType,
                inputFormat,
                width,
                height,
                orientation,
                outWidth,
                outHeight,
                this.sessionId,
                resolution.bitrate,
                config.streamId,
                frameRate,
                new com.jalnelia.rtc.codec.VideoEncoder.Callback() {
                    @Override
                    public void onEncoded(byte[] data, int offset, int length, int timestamp) {
                        // Only output with a positive length is forwarded, tagged with the
                        // configured streamId.
                        if (length > 0) {
                            sdk.pushVideoData(0, timestamp, config.streamId, data, offset, length);
                        }
                    }
                });
    }

    private boolean startCamera(List<TextureView> textureViews, int rotation) throws Exception {
        // Clearing first lets a restart reopen the camera without leaving the previous pipeline or
        // camera running, and it also rearms needsStart.
        releaseResources();

        this.useOpenGl = config.useOpenGl;
        VideoLog.logInfo("VideoRecorder", "yttest useOpenGl:" + this.useOpenGl);
        // The first view's context must be an Activity, or this cast throws.
        camera = new Camera2Helper((Activity) textureViews.get(0).getContext());
        camera.setDisplayRotation(rotation);
        camera.selectCamera(textureViews.get(0));
        // Any lens that is not front-facing is recorded as 0.
        cameraFacing = camera.getLensFacing() == CameraCharacteristics.LENS_FACING_FRONT ? 1 : 0;
        previewWidth = camera.getPreviewSize().getWidth();
        previewHeight = camera.getPreviewSize().getHeight();

        // Index 0 is skipped, because the first view is handled by the GL pipeline or by the
        // non-GL branch below.
        for (int i = 0; i < textureViews.size(); i++) {
            if (i != 0) {
                camera.configureTextureView(textureViews.get(i));
            }
        }

        // The GL path passes input format 4 and opens the camera later in
        // RecorderRenderer.onSurfaceCreated, once the GL surface exists. The byte path passes 3
        // and opens the camera immediately.
        if (this.useOpenGl) {
            configureEncoder(previewWidth, previewHeight, 0, 4);
            setupGlPipeline(textureViews.get(0), rotation);
        } else {
            configureEncoder(previewWidth, previewHeight, 0, 3);
            camera.configureTextureView(textureViews.get(0));
            camera.enableImageReader();
            camera.setImageCallback(bytes -> encodeAsync(bytes));
            camera.openCamera();
        }

        return true;
    }

    private void setupGlPipeline(TextureView textureView, int rotation) {
        renderer = new RecorderRenderer(previewWidth, previewHeight);
        Resources res = sdk.getContext().getResources();
        glPipeline = new GlPipeline(sdk.getContext());
        // The rotation arrives in quarter turns, so 1 becomes 90 degrees.
        glPipeline.setRotation(rotation * 90);

        // 滤镜
        LookupFilter filter = new LookupFilter(res);
        filter.setLookupImage("lookup/purity.png");
        // Maps the 0–100 strength to 0.0–1.0, so the default 80 gives 0.8.
        float strength = config.filterStrength * 1.0f / 100;
        filter.setIntensity(strength);
        glPipeline.addFilter(filter);
        // 美颜
        BeautyFilter beautyFilter = new BeautyFilter(sdk.getContext().getResources());
        beautyFilter.setLevel(config.beautyLevel);
        glPipeline.addFilter(beautyFilter);

        // An output surface is set only when the view is a TextureViewCrop.
        if (textureView instanceof TextureViewCrop) {
            glPipeline.setOutputSurface(((TextureViewCrop) textureView).getSurface());
        }
        glPipeline.setRenderer(renderer);

        glPipeline.setViewSize(textureView.getWidth(), textureView.getHeight());
        glPipeline.setFrameListener(previewWidth, previewHeight, new com.jalnelia.rtc.opengl.FrameCallback() {
            @Override
            public void onFrame(byte[] rgba, long timeStamp) {
                // Reading the field once means the null check and the encode call use the same
                // encoder instance.
                com.jalnelia.rtc.codec.VideoEncoder mediaEncoder = encoder;
                if (mediaEncoder != null) {
                    mediaEncoder.encode(rgba);
                }
            }
        });

        // Keeps the pipeline's view size in step with the surface. Returning false from
        // onSurfaceTextureDestroyed tells TextureView not to release the SurfaceTexture itself.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (glPipeline != null) {
                    glPipeline.setViewSize(width, height);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                VideoLog.logDebug("surfaceChanged", String.format("sv, (w,h)->(%d,%d)", width, height));
                if (glPipeline != null) {
                    glPipeline.setViewSize(width, height);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });

        // Starting comes last, after the renderer, filters, sizes and frame listener are all
        // configured.
        glPipeline.start();
    }

    /**
     * The first view's context must be a BaseActivity. Each resume then calls startRecord again
     * with the same arguments.
     */
    private Unit registerResumeListener(List textureViews, int rotation) {
        ((BaseActivity) ((TextureView) textureViews.get(0)).getContext()).setOnResumeListener(() -> {
            startRecord(textureViews, rotation);
        });
        return null;
    }

    private Unit encodeFrame(byte[] yuv) {
        com.jalnelia.rtc.codec.VideoEncoder mediaEncoder = encoder;
        if (mediaEncoder != null) {
            mediaEncoder.encode(yuv);
        }
        return null;
    }

    public void stopRecord() {
        // camera must have been created by an earlier startRecord, otherwise closeCamera throws a
        // NullPointerException. The encoder is released here, which releaseResources does not do.
        releaseResources();
        releaseEncoder();
        camera.closeCamera();
        cameraFacing = -1;
        // 状态上报给 SDK
        this.sdk.reportEvent(105, 0, 0L, null);
    }

    /**
     * Only the encoder is rebuilt, still at the preview size, and the camera keeps running. For
     * example, width 300 selects the 320 preset.
     */
    public void changeResolution(int width, int height, int rotation) throws Exception {
        this.outWidth = width;
        this.outHeight = height;
        resolution = pickResolution(this.outWidth);

        if (this.useOpenGl) {
            configureEncoder(previewWidth, previewHeight, 0, 4);
        } else {
            configureEncoder(previewWidth, previewHeight, 0, 3);
        }
    }

    public String getCameraName() {
        if (cameraFacing == -1) {
            return "Not Open";
        } else if (cameraFacing == -2) {
            return "Open Failed";
        } else if (cameraFacing == 1) {
            return "Front Camera";
        } else if (cameraFacing == 0) {
            return "Back Camera";
        } else {
            return "Unknown Camera";
        }
    }

    /**
     * Both bitrate getters return bits per second from the preset chosen last.
     */
    public int getMaxBitrate() {
        return resolution.maxBitrate;
    }

    public int getBitrate() {
        return resolution.bitrate;
    }

    /**
     * Leaves the encoder alone, since stopRecord and configureEncoder release it. The camera
     * helper is closed and its threads stopped, and startCamera then builds a new helper.
     */
    private void releaseResources() {
        if (glPipeline != null) {
            glPipeline.release();
            glPipeline = null;
        }

        if (surface != null) {
            surface.release();
        }

        this.needsStart = true;

        if (camera != null) {
            camera.closeCamera();
            camera.stopBackgroundThreads();
        }
    }

    private void releaseEncoder() {
        if (encoder != null) {
            encoder.release();
            encoder = null;
        }
    }

    /**
     * Receives the GL pipeline's surface callbacks. onSurfaceCreated connects the camera to the
     * pipeline's texture and opens the camera, so GL-path capture starts only after the pipeline
     * reaches this callback.
     */
    class RecorderRenderer implements SurfaceRenderer {
        private int viewWidth;
        private int viewHeight;

        public RecorderRenderer(int width, int height) {
            this.viewWidth = width;
            this.viewHeight = height;
        }

        /**
         * Runs on each completed capture: the first one after a reset notifies the SDK, and every
         * one requests a render, so capture completion drives drawing.
         */
        private Unit applyPendingStart() {
            if (needsStart) {
                needsStart = false;
                sdk.notifyFirstFrame();
            }

            if (glPipeline != null) {
                glPipeline.requestRender();
            }
            return null;
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Sets up the pipeline with the preview dimensions given to the constructor, not the
            // view's size.
            glPipeline.setup(viewWidth, viewHeight);

            try {
                // Failures while creating or adding the surface are printed and ignored, and the
                // camera is still opened below.
                surface = new Surface(glPipeline.getSurfaceTexture());
                camera.addSurface(surface);

                SurfaceTexture st = glPipeline.getSurfaceTexture();
                // Setting the buffer to the preview size makes texture frames match the size the
                // encoder was built with.
                st.setDefaultBufferSize(previewWidth, previewHeight);
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera.setOnCaptureCompleted(() -> applyPendingStart());

            camera.openCamera();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {

        }

        @Override
        public void onDrawFrame(GL10 gl) {

        }

        @Override
        public void onDestroy() {
            // Only the camera is closed here, and the encoder and pipeline stay as they are.
            camera.closeCamera();
        }
    }

    public Unit startRecordAsync(List textureViews, int rotation) {
        // The Unit return lets Kotlin-side camera callbacks call this as a lambda.
        registerResumeListener(textureViews, rotation);
        return null;
    }

    public Unit encodeAsync(byte[] yuv) {
        encodeFrame(yuv);
        return null;
    }

    /**
     * Does nothing when no encoder exists.
     */
    public void flushEncoder() {
        com.jalnelia.rtc.codec.VideoEncoder mediaEncoder = encoder;
        if (mediaEncoder != null) {
            mediaEncoder.flush();
        }
    }

    /**
     * Returns -1 when there is no encoder, otherwise whatever the encoder's read returns for the
     * given limit.
     */
    public int readEncoded(int limit) {
        com.jalnelia.rtc.codec.VideoEncoder mediaEncoder = encoder;
        if (mediaEncoder != null) {
            return mediaEncoder.read(limit);
        }
        return -1;
    }

    // 不声明受检异常地重新抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so any Throwable, including a checked one, leaves
        // unchanged. The RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
