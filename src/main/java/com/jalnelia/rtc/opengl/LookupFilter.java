/*
 * Recolours each pixel through a lookup image that is loaded from assets during init and sampled
 * on texture unit 1, while the input sits on unit 0. setLookupImage and setIntensity only store
 * values: the image path must be set before the pipeline's setup, and the intensity is read on
 * every draw. Without a loaded image the pass draws the input unchanged.
 */
package com.jalnelia.rtc.opengl;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.jalnelia.rtc.youke.VideoLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * 颜色滤镜: 用 512x512 的查找表图 (8x8 格, 每格 64x64, 蓝色分量选格, 红绿分量定位) 映射颜色,
 * intensity 0..1 在原色与映射色之间混合.
 */
public class LookupFilter extends GlFilter {

    /**
     * Example for blue 0.5: blue becomes 31.5, which picks tiles 31 (x 7, y 3) and 32 (x 0, y 4),
     * mixed half and half; the half-texel offset and the span of 1/8 minus one texel keep every
     * sample inside its 64x64 tile.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "uniform sampler2D sTexture;\n"
                    + "uniform sampler2D sLookup;\n"
                    + "uniform float uIntensity;\n"
                    + "void main() {\n"
                    + "    vec4 color = texture2D(sTexture, vTexCoord);\n"
                    + "    float blue = color.b * 63.0;\n"
                    + "    vec2 q1;\n"
                    + "    q1.y = floor(floor(blue) / 8.0);\n"
                    + "    q1.x = floor(blue) - q1.y * 8.0;\n"
                    + "    vec2 q2;\n"
                    + "    q2.y = floor(ceil(blue) / 8.0);\n"
                    + "    q2.x = ceil(blue) - q2.y * 8.0;\n"
                    + "    vec2 t1 = q1 * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;\n"
                    + "    vec2 t2 = q2 * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;\n"
                    + "    vec4 mapped = mix(texture2D(sLookup, t1), texture2D(sLookup, t2), fract(blue));\n"
                    + "    gl_FragColor = mix(color, vec4(mapped.rgb, color.a), uIntensity);\n"
                    + "}\n";

    private String lookupImage;
    private float intensity = 1f;
    private int lookupTexture;

    public LookupFilter(Resources resources) {
        super(resources);
    }

    /**
     * An asset path, read when the pipeline sets the filter up.
     */
    public void setLookupImage(String assetPath) {
        this.lookupImage = assetPath;
    }

    public void setIntensity(float intensity) {
        // The intensity is used as given and not clamped: 0 keeps the original colours and 1 gives
        // the fully mapped ones.
        this.intensity = intensity;
    }

    @Override
    protected String fragmentShader() {
        return FRAGMENT_SHADER;
    }

    @Override
    protected void onInit() {
        if (lookupImage == null) {
            return;
        }
        // The asset is read on the GL thread, inside the pipeline's setup.
        try (InputStream in = resources.getAssets().open(lookupImage)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            lookupTexture = GlUtils.createTexture(bitmap);
            // After upload the texture holds its own copy, so the bitmap is freed at once.
            bitmap.recycle();
        } catch (IOException e) {
            // A missing asset only logs a warning; lookupTexture stays 0, and onDraw then turns
            // the pass off.
            VideoLog.logWarn("LookupFilter", "lookup image " + lookupImage + ": " + e.getMessage());
        }
    }

    @Override
    protected void onDraw() {
        // The lookup image goes on unit 1 because draw has already put the input on unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sLookup"), 1);
        // Without a lookup image the colours pass unchanged.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uIntensity"), lookupTexture != 0 ? intensity : 0f);
    }

    @Override
    protected void onRelease() {
        if (lookupTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{lookupTexture}, 0);
            // Zeroing the texture makes a second release delete nothing and makes any later draw
            // pass colours through unchanged.
            lookupTexture = 0;
        }
    }
}
