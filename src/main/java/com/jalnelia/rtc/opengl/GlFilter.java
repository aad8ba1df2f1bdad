/*
 * Base class for full-screen shader passes. init records the size and compiles the program, then
 * release frees it. draw binds the input on texture unit 0, lets the subclass set its uniforms,
 * and draws a quad that covers the viewport. The caller binds the target frame buffer and sets the
 * viewport first, as GlPipeline does for each filter.
 */
package com.jalnelia.rtc.opengl;

import android.content.res.Resources;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * One step of the GL pipeline: draws a 2D texture through its fragment shader into the bound
 * frame buffer. Subclasses give the shader and set their own uniforms in onDraw. Created on any
 * thread; init, draw and release run on the GL thread.
 */
public abstract class GlFilter {

    static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
                    + "attribute vec2 aTexCoord;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "    gl_Position = aPosition;\n"
                    + "    vTexCoord = aTexCoord;\n"
                    + "}\n";

    /**
     * The triangle-strip corners run bottom-left, bottom-right, top-left, top-right; QUAD_TEX maps
     * them to the same texture corners, so a pass does not flip the image.
     */
    private static final float[] QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] QUAD_TEX = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    protected final Resources resources;
    protected int program;
    protected int width;
    protected int height;
    private final FloatBuffer vertices = floats(QUAD);
    private final FloatBuffer texCoords = floats(QUAD_TEX);

    protected GlFilter(Resources resources) {
        this.resources = resources;
    }

    protected abstract String fragmentShader();

    /**
     * Sets the filter's own uniforms and binds its extra textures; the input is on unit 0.
     */
    protected void onDraw() {
    }

    protected void onInit() {
    }

    protected void onRelease() {
    }

    public void init(int width, int height) {
        // The size is stored before onInit, so subclasses can use it there and in onDraw.
        this.width = width;
        this.height = height;
        program = GlUtils.createProgram(VERTEX_SHADER, fragmentShader());
        onInit();
    }

    public void draw(int textureId) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Uniform and attribute locations are looked up on every draw, not cached.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        onDraw();
        drawQuad(program, vertices, texCoords);
    }

    public void release() {
        // onRelease runs while the program still exists, before it is deleted.
        onRelease();
        // Zero means the filter was never initialised or is already released, so a second release
        // deletes nothing.
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    static void drawQuad(int program, FloatBuffer vertices, FloatBuffer texCoords) {
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabling the arrays leaves no vertex arrays enabled for the next program that draws.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    static FloatBuffer floats(float[] values) {
        // glVertexAttribPointer needs direct, native-order storage for a Buffer argument; position
        // 0 makes GL read from the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
