/*
 * Smooths each pixel by averaging it with neighbours of similar colour, then brightens it a
 * little. setLevel stores a clamped level, and onDraw turns that level and the size from init into
 * shader uniforms on every draw, so init must run before the first draw.
 */
package com.jalnelia.rtc.opengl;

import android.content.res.Resources;
import android.opengl.GLES20;

/**
 * 美颜: 只在颜色相近的邻域里平均 (保留边缘的磨皮), 再略微提亮. level 0 关闭, 10 最强.
 */
public class BeautyFilter extends GlFilter {

    public static final int MAX_LEVEL = 10;

    /**
     * A neighbour 0.25 or more away in colour from the centre gets weight 0, and one at 0.1 gets
     * 0.6, so edges keep their contrast; the centre counts twice, once at the start and once at
     * offset 0,0.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "uniform sampler2D sTexture;\n"
                    + "uniform vec2 uStep;\n"
                    + "uniform float uStrength;\n"
                    + "void main() {\n"
                    + "    vec4 center = texture2D(sTexture, vTexCoord);\n"
                    + "    vec3 sum = center.rgb;\n"
                    + "    float weights = 1.0;\n"
                    + "    for (int x = -2; x <= 2; x++) {\n"
                    + "        for (int y = -2; y <= 2; y++) {\n"
                    + "            vec3 c = texture2D(sTexture, vTexCoord + vec2(float(x), float(y)) * uStep * 2.0).rgb;\n"
                    + "            float w = 1.0 - min(distance(c, center.rgb) * 4.0, 1.0);\n"
                    + "            sum += c * w;\n"
                    + "            weights += w;\n"
                    + "        }\n"
                    + "    }\n"
                    + "    vec3 smooth = sum / weights;\n"
                    + "    vec3 result = mix(center.rgb, smooth, uStrength);\n"
                    + "    result = result + (1.0 - result) * result * 0.2 * uStrength;\n"
                    + "    gl_FragColor = vec4(result, center.a);\n"
                    + "}\n";

    private int level;

    public BeautyFilter(Resources resources) {
        super(resources);
    }

    public void setLevel(int level) {
        // Out-of-range levels are clamped rather than rejected: 15 becomes 10 and -3 becomes 0.
        this.level = Math.max(0, Math.min(level, MAX_LEVEL));
    }

    @Override
    protected String fragmentShader() {
        return FRAGMENT_SHADER;
    }

    @Override
    protected void onDraw() {
        // This is one texel in texture coordinates; the shader steps two texels per sample, so its
        // 5x5 grid reaches four texels each way.
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uStep"), 1f / width, 1f / height);
        // Level 7 gives strength 0.7: 70% smoothed colour, and a pixel at 0.5 brightens to 0.5 +
        // 0.5*0.5*0.2*0.7 = 0.535.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uStrength"), (float) level / MAX_LEVEL);
    }
}
