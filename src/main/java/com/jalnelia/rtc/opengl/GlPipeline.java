/*
 * Runs all camera processing on one HandlerThread that owns an EGL context, kept current on a 1x1
 * pbuffer because every pass renders into frame buffers and only the preview needs a window
 * surface. Setters store volatile fields from any thread, and the GL thread reads them on each
 * frame. The calls must come in this order: start, then setup through the renderer, then
 * requestRender, then release. Each frame takes the camera texture through a rotation pass, then
 * through the filters alternating between two frame buffers, then an optional scaled read-back,
 * and finally a copy to the preview surface.
 */
package com.jalnelia.rtc.opengl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.jalnelia.rtc.youke.VideoLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 摄像头 GL 处理线程: 摄像头画面进 OES 纹理 (getSurfaceTexture), 依次经过各个滤镜, 结果画到输出
 * Surface (预览窗口), 并按 setFrameListener 的尺寸读回 RGBA 交给 FrameCallback (编码用).
 * 每次 requestRender 处理一帧. SurfaceRenderer 的回调都在 GL 线程上: start 后先 onSurfaceCreated
 * (在里面调用 setup), 尺寸变化时 onSurfaceChanged, 每帧 onDrawFrame, release 时 onDestroy.
 */
public class GlPipeline {

    private static final String TAG = "GlPipeline";
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private static final String OES_VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTexCoord;\n"
                    + "uniform mat4 uTexMatrix;\n"
                    + "uniform mat4 uRotation;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "    gl_Position = uRotation * aPosition;\n"
                    + "    vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
                    + "}\n";
    private static final String OES_FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "uniform samplerExternalOES sTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(sTexture, vTexCoord);\n"
                    + "}\n";
    private static final String COPY_FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "uniform sampler2D sTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(sTexture, vTexCoord);\n"
                    + "}\n";

    private static final float[] QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] QUAD_TEX = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    // Read back top row first: glReadPixels starts at the bottom row.
    private static final float[] QUAD_TEX_FLIPPED = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final Context context;
    /**
     * Filters run in insertion order, and only those added before setup are initialised, so add
     * them before start.
     */
    private final List<GlFilter> filters = new ArrayList<>();
    private final HandlerThread thread = new HandlerThread("GlPipeline");
    private final FloatBuffer vertices = GlFilter.floats(QUAD);
    private final FloatBuffer texCoords = GlFilter.floats(QUAD_TEX);
    private final FloatBuffer flippedTexCoords = GlFilter.floats(QUAD_TEX_FLIPPED);
    private final float[] texMatrix = new float[16];
    private final float[] rotationMatrix = new float[16];
    /**
     * The handler is null until start, so setViewSize, requestRender and release called earlier
     * only record state or return.
     */
    private Handler handler;

    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLConfig eglConfig;
    /**
     * The pbuffer stays current whenever no window is being drawn, so the context works with no
     * preview Surface at all.
     */
    private EGLSurface pbufferSurface = EGL14.EGL_NO_SURFACE;
    /**
     * Created lazily on the first frame that has a valid output Surface and a positive view size.
     */
    private EGLSurface windowSurface = EGL14.EGL_NO_SURFACE;

    /**
     * These fields are written by callers on any thread and read on the GL thread, hence volatile.
     */
    private volatile Surface outputSurface;
    private volatile SurfaceRenderer renderer;
    private volatile int viewWidth;
    private volatile int viewHeight;
    private volatile int rotation;
    private volatile int frameWidth;
    private volatile int frameHeight;
    private volatile FrameCallback frameCallback;
    private volatile boolean released;
    /**
     * Guarded by this object's monitor: requestRender sets it and the posted task clears it.
     */
    private boolean renderPending;

    /**
     * These fields are set and used only on the GL thread, from setup onward.
     */
    private int width;
    private int height;
    private int oesTexture;
    private SurfaceTexture surfaceTexture;
    private int oesProgram;
    private int copyProgram;
    /**
     * Two {frameBuffer, texture} pairs from GlUtils.createFrameBuffer, each width x height, which
     * swap roles between passes.
     */
    private final int[][] frameBuffers = new int[2][];
    /**
     * Created on the first read-back, at the frame size current at that moment.
     */
    private int[] readFrameBuffer;
    private ByteBuffer readBuffer;

    public GlPipeline(Context context) {
        this.context = context;
    }

    /**
     * Degrees the camera picture is turned by, a multiple of 90.
     */
    public void setRotation(int deg) {
        this.rotation = deg;
    }

    public void addFilter(GlFilter filter) {
        filters.add(filter);
    }

    public void setOutputSurface(Surface surface) {
        this.outputSurface = surface;
    }

    public void setRenderer(SurfaceRenderer renderer) {
        this.renderer = renderer;
    }

    public void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        // Before start only the fields change, and start later passes them to the renderer; after
        // start the change reaches the renderer through a task on the GL thread.
        Handler h = handler;
        if (h != null) {
            h.post(() -> {
                SurfaceRenderer r = renderer;
                if (!released && r != null) {
                    r.onSurfaceChanged(null, width, height);
                }
            });
        }
    }

    public void setFrameListener(int width, int height, FrameCallback callback) {
        // A zero or negative width or height turns read-back off even when a callback is set.
        this.frameWidth = width;
        this.frameHeight = height;
        this.frameCallback = callback;
    }

    public void start() {
        // The thread must be started before getLooper, which waits until the thread's looper
        // exists.
        thread.start();
        handler = new Handler(thread.getLooper());
        handler.post(() -> {
            try {
                // If EGL setup throws, the renderer never gets onSurfaceCreated, so setup is never
                // called, surfaceTexture stays null and every drawFrame returns at once.
                initEgl();
            } catch (RuntimeException e) {
                VideoLog.logError(TAG, "egl init failed: " + e.getMessage());
                return;
            }
            SurfaceRenderer r = renderer;
            if (r != null) {
                r.onSurfaceCreated(null, null);
                // The renderer gets the size stored so far, so a view size set before start is not
                // lost.
                r.onSurfaceChanged(null, viewWidth, viewHeight);
            }
        });
    }

    /**
     * GL thread only (onSurfaceCreated): the camera texture, the programs and the filters, all
     * working at width x height.
     */
    public void setup(int width, int height) {
        this.width = width;
        this.height = height;
        oesTexture = GlUtils.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        surfaceTexture = new SurfaceTexture(oesTexture);
        // Camera frames arrive at width x height, and every frame buffer and filter uses the same
        // size, so the rotation pass and the filters need no scaling.
        surfaceTexture.setDefaultBufferSize(width, height);
        oesProgram = GlUtils.createProgram(OES_VERTEX_SHADER, OES_FRAGMENT_SHADER);
        copyProgram = GlUtils.createProgram(GlFilter.VERTEX_SHADER, COPY_FRAGMENT_SHADER);
        frameBuffers[0] = GlUtils.createFrameBuffer(width, height);
        frameBuffers[1] = GlUtils.createFrameBuffer(width, height);
        for (GlFilter filter : filters) {
            filter.init(width, height);
        }
    }

    public SurfaceTexture getSurfaceTexture() {
        // Returns null until setup has run on the GL thread; a caller on another thread sees null
        // before then.
        return surfaceTexture;
    }

    /**
     * Processes the newest camera frame on the GL thread; requests made while one is pending
     * collapse into it.
     */
    public void requestRender() {
        Handler h = handler;
        // Example: three requests made before the posted task runs post a single task, the other
        // two return early, and that one task draws the newest frame.
        if (h == null || released) {
            return;
        }
        synchronized (this) {
            if (renderPending) {
                return;
            }
            renderPending = true;
        }
        h.post(() -> {
            synchronized (GlPipeline.this) {
                // The flag is cleared before drawing, so a request made while drawFrame runs posts
                // a new task and is not lost.
                renderPending = false;
            }
            if (!released) {
                drawFrame();
            }
        });
    }

    public void release() {
        // Set before teardown is posted, so render tasks already in the queue skip drawing.
        released = true;
        Handler h = handler;
        if (h == null) {
            return;
        }
        h.post(() -> {
            SurfaceRenderer r = renderer;
            if (r != null) {
                // onDestroy runs while the context is still current, before teardown frees the GL
                // objects.
                r.onDestroy();
            }
            teardown();
        });
        // quitSafely lets tasks already in the queue, teardown among them, run before the looper
        // stops; tasks posted later are dropped.
        thread.quitSafely();
    }

    private void initEgl() {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == null || display == EGL14.EGL_NO_DISPLAY) {
            throw new IllegalStateException("no EGL display");
        }
        int[] version = new int[2];
        // The major version lands in version[0] and the minor version in version[1].
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new IllegalStateException("eglInitialize failed");
        }
        // The one config must allow both window and pbuffer surfaces, because both are created
        // from eglConfig.
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT | EGL14.EGL_PBUFFER_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new IllegalStateException("no EGL config");
        }
        eglConfig = configs[0];
        eglContext = EGL14.eglCreateContext(display, eglConfig, EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        pbufferSurface = EGL14.eglCreatePbufferSurface(display, eglConfig,
                new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
        // From here on, every GL call on this thread goes to this context.
        EGL14.eglMakeCurrent(display, pbufferSurface, pbufferSurface, eglContext);
    }

    private void drawFrame() {
        if (surfaceTexture == null) {
            return;
        }
        // Makes this context current before updateTexImage, which latches the newest camera image
        // into oesTexture and needs a current context.
        EGL14.eglMakeCurrent(display, pbufferSurface, pbufferSurface, eglContext);
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(texMatrix);
        // Converts nanoseconds to milliseconds: 33,366,000,000 ns becomes 33,366 ms.
        long timeStamp = surfaceTexture.getTimestamp() / 1000000L;

        // Camera texture -> frame buffer 0, turned by the display rotation.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0][0]);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(oesProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(oesProgram, "sTexture"), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(oesProgram, "uTexMatrix"), 1, false, texMatrix, 0);
        // Rotates the quad's vertices about the z axis by rotation degrees; 90 turns the picture a
        // quarter turn inside the width x height buffer.
        Matrix.setRotateM(rotationMatrix, 0, rotation, 0f, 0f, 1f);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(oesProgram, "uRotation"), 1, false, rotationMatrix, 0);
        GlFilter.drawQuad(oesProgram, vertices, texCoords);

        // Filters ping-pong between the two frame buffers.
        int current = 0;
        for (GlFilter filter : filters) {
            int next = 1 - current;
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[next][0]);
            GLES20.glViewport(0, 0, width, height);
            filter.draw(frameBuffers[current][1]);
            current = next;
        }
        // With no filters this is buffer 0's texture, the rotated camera image.
        int result = frameBuffers[current][1];

        FrameCallback callback = frameCallback;
        if (callback != null && frameWidth > 0 && frameHeight > 0) {
            // The callback runs synchronously on the GL thread before the preview is drawn, so a
            // slow callback delays both the preview and later frames.
            callback.onFrame(readBack(result), timeStamp);
        }

        drawToOutput(result);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        SurfaceRenderer r = renderer;
        if (r != null) {
            // Called last, with the default frame buffer bound and the pbuffer current.
            r.onDrawFrame(null);
        }
    }

    private byte[] readBack(int texture) {
        if (readFrameBuffer == null) {
            readFrameBuffer = GlUtils.createFrameBuffer(frameWidth, frameHeight);
            readBuffer = ByteBuffer.allocateDirect(frameWidth * frameHeight * 4).order(ByteOrder.nativeOrder());
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, readFrameBuffer[0]);
        GLES20.glViewport(0, 0, frameWidth, frameHeight);
        // Drawing scales the result to frameWidth x frameHeight, and the flipped coordinates make
        // the array start with the top row.
        drawTexture(texture, flippedTexCoords);
        // clear resets the position so glReadPixels fills the buffer from its start.
        readBuffer.clear();
        GLES20.glReadPixels(0, 0, frameWidth, frameHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, readBuffer);
        // A new array is made for each frame, so the callback may keep it.
        byte[] rgba = new byte[frameWidth * frameHeight * 4];
        readBuffer.get(rgba);
        return rgba;
    }

    private void drawToOutput(int texture) {
        Surface surface = outputSurface;
        // With no valid Surface or no view size yet, the preview is skipped, but the read-back
        // above has still run.
        if (surface == null || !surface.isValid() || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        if (windowSurface == EGL14.EGL_NO_SURFACE) {
            windowSurface = EGL14.eglCreateWindowSurface(display, eglConfig, surface, new int[]{EGL14.EGL_NONE}, 0);
            if (windowSurface == null || windowSurface == EGL14.EGL_NO_SURFACE) {
                VideoLog.logWarn(TAG, "output surface refused, preview is not drawn");
                windowSurface = EGL14.EGL_NO_SURFACE;
                // Dropping the Surface stops a retry on every frame until setOutputSurface
                // supplies one again.
                outputSurface = null;
                return;
            }
        }
        EGL14.eglMakeCurrent(display, windowSurface, windowSurface, eglContext);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        drawTexture(texture, texCoords);
        EGL14.eglSwapBuffers(display, windowSurface);
        // Switching back to the pbuffer lets the next frame's updateTexImage and frame buffer
        // passes run without the window surface current.
        EGL14.eglMakeCurrent(display, pbufferSurface, pbufferSurface, eglContext);
    }

    private void drawTexture(int texture, FloatBuffer coords) {
        GLES20.glUseProgram(copyProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(copyProgram, "sTexture"), 0);
        GlFilter.drawQuad(copyProgram, vertices, coords);
    }

    private void teardown() {
        if (display == EGL14.EGL_NO_DISPLAY) {
            // Nothing is freed if no display was obtained.
            return;
        }
        // The context is made current first so the deletions below apply to its objects.
        EGL14.eglMakeCurrent(display, pbufferSurface, pbufferSurface, eglContext);
        for (GlFilter filter : filters) {
            filter.release();
        }
        GlUtils.deleteFrameBuffer(frameBuffers[0]);
        GlUtils.deleteFrameBuffer(frameBuffers[1]);
        // deleteFrameBuffer ignores null, which covers a pipeline that never read back a frame.
        GlUtils.deleteFrameBuffer(readFrameBuffer);
        if (oesProgram != 0) {
            GLES20.glDeleteProgram(oesProgram);
        }
        if (copyProgram != 0) {
            GLES20.glDeleteProgram(copyProgram);
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (oesTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{oesTexture}, 0);
        }
        // Unbinds the context before its surfaces and the context itself are destroyed.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        if (windowSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(display, windowSurface);
        }
        EGL14.eglDestroySurface(display, pbufferSurface);
        EGL14.eglDestroyContext(display, eglContext);
        EGL14.eglTerminate(display);
        // Marks the pipeline as torn down, so a second teardown returns early.
        display = EGL14.EGL_NO_DISPLAY;
    }

    /**
     * Whether this device runs OpenGL ES 2: an EGL context can be made current and answers with
     * its GL version.
     */
    public static boolean isSupported() {
        EGLDisplay d = null;
        try {
            // Builds and discards a temporary ES2 context on the calling thread; any failure,
            // including a thrown error, gives false.
            d = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            if (d == null || d == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(d, new int[2], 0, new int[2], 1)) {
                return false;
            }
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            int[] attributes = {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
            if (!EGL14.eglChooseConfig(d, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
                return false;
            }
            EGLContext c = EGL14.eglCreateContext(d, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            EGLSurface surface = EGL14.eglCreatePbufferSurface(d, configs[0],
                    new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
            // A null context or surface skips eglMakeCurrent, so version stays null and the result
            // is false.
            boolean current = c != null && surface != null && EGL14.eglMakeCurrent(d, surface, surface, c);
            String version = current ? GLES20.glGetString(GLES20.GL_VERSION) : null;
            // Unbinds so the calling thread is left with no context from this check.
            EGL14.eglMakeCurrent(d, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (surface != null) {
                EGL14.eglDestroySurface(d, surface);
            }
            if (c != null) {
                EGL14.eglDestroyContext(d, c);
            }
            return version != null;
        } catch (Throwable t) {
            return false;
        }
    }
}
