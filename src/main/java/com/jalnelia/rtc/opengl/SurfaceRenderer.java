/*
 * Callbacks a GL thread makes into its drawer on surface creation, on resize, once per frame and
 * at teardown.
 */
package com.jalnelia.rtc.opengl;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hooks the GL thread of a GlPipeline calls, as a GLSurfaceView renderer gets them. The GL10 and
 * EGLConfig arguments are null: the pipeline runs EGL14 itself.
 */
public interface SurfaceRenderer {
    void onSurfaceCreated(GL10 gl, EGLConfig config);

    void onSurfaceChanged(GL10 gl, int width, int height);

    void onDrawFrame(GL10 gl);

    void onDestroy();
}
