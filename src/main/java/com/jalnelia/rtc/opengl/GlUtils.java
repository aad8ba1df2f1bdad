/*
 * Wraps GLES20 calls the pipeline repeats: compiling and linking programs, creating linear,
 * edge-clamped textures, and pairing a texture with a frame buffer. Failures surface as
 * IllegalStateException carrying the GL log. Each method works on whatever context is current, and
 * the texture helpers leave the new texture bound.
 */
package com.jalnelia.rtc.opengl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Shader, texture and frame buffer helpers of the GL pipeline; GL thread only.
 */
final class GlUtils {

    private GlUtils() {
    }

    static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = compile(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // The shaders are not needed once the program is linked; deleting them now frees them when
        // the program itself is deleted.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        // A failed link deletes the program before throwing, so a caller never receives an
        // unlinked program.
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new IllegalStateException("link failed: " + log);
        }
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A failed compile deletes the shader and throws with its log, and createProgram lets that
        // exception pass through.
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new IllegalStateException("compile failed: " + log);
        }
        return shader;
    }

    static int createTexture(int target) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // Leaves the new texture bound to target, which createTexture(Bitmap) and
        // createFrameBuffer rely on for their uploads.
        GLES20.glBindTexture(target, textures[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Clamping stops samples at the border from wrapping to the opposite side, and ES2
        // requires it for textures whose sizes are not powers of two.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    static int createTexture(Bitmap bitmap) {
        int texture = createTexture(GLES20.GL_TEXTURE_2D);
        // Uploads only level 0; the linear minification filter needs no mipmaps.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return texture;
    }

    /**
     * A frame buffer with an RGBA texture of the given size: {frameBuffer, texture}.
     */
    static int[] createFrameBuffer(int width, int height) {
        int texture = createTexture(GLES20.GL_TEXTURE_2D);
        // Null data allocates storage with undefined content, which the first pass drawn into it
        // fills.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        int[] frameBuffers = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffers, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
        // Restores the default frame buffer, so a caller must bind this one before drawing into
        // it.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return new int[]{frameBuffers[0], texture};
    }

    /**
     * Takes a pair from createFrameBuffer; null does nothing.
     */
    static void deleteFrameBuffer(int[] frameBuffer) {
        if (frameBuffer != null) {
            GLES20.glDeleteFramebuffers(1, new int[]{frameBuffer[0]}, 0);
            GLES20.glDeleteTextures(1, new int[]{frameBuffer[1]}, 0);
        }
    }
}
