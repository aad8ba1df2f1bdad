/*
 * Crops a video stream so it fills the view without distortion, by putting a scale matrix on the
 * TextureView's transform, and gives producers a Surface bound to the current SurfaceTexture. The
 * video size comes from setVideoSize and the view size from onSizeChanged. Both feed applyCrop,
 * which does nothing until all four sizes are positive, so either may arrive first. getSurface
 * keeps one Surface per texture. resetSurface zeroes the video size and removes the transform, and
 * clearSurface paints the surface transparent between streams.
 */
package com.zalroren.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * A TextureView that shows a video of another aspect ratio cropped around its center, so the
 * video fills the view without being stretched. It hands out one Surface for its texture, which
 * the camera or a video player draws into.
 */
public class TextureViewCrop extends TextureView {

    /**
     * Video size in pixels; 0 means unknown, and applyCrop then does nothing.
     */
    private int videoWidth;
    private int videoHeight;
    private Surface surface;
    /**
     * The texture the cached surface was built on. getSurface compares it by identity to notice
     * that the view has been given a different texture.
     */
    private SurfaceTexture surfaceTextureOfSurface;

    public TextureViewCrop(Context context) {
        super(context);
    }

    public TextureViewCrop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextureViewCrop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The Surface on the view's current texture, or null while the texture is not available. A
     * new texture gets a new Surface.
     */
    public Surface getSurface() {
        SurfaceTexture texture = getSurfaceTexture();
        if (texture == null) {
            return null;
        }
        // A new Surface is made on first use, when the view holds a different SurfaceTexture (a
        // destroyed and recreated texture), or when the cached one is no longer valid. Otherwise
        // every caller gets the same instance.
        if (surface == null || surfaceTextureOfSurface != texture || !surface.isValid()) {
            surface = new Surface(texture);
            surfaceTextureOfSurface = texture;
        }
        return surface;
    }

    /**
     * Drops the crop of the last video, so the next stream shows at the view's full size.
     */
    public void resetSurface(Surface surface) {
        videoWidth = 0;
        videoHeight = 0;
        // A null matrix restores the identity transform, so content fills the view unscaled until
        // setVideoSize runs again.
        setTransform(null);
    }

    /**
     * Wipes what the last video left on the surface. A surface still held by a producer cannot be
     * drawn on and is left as it is.
     */
    public void clearSurface(Surface surface) {
        if (surface == null || !surface.isValid()) {
            return;
        }
        try {
            Canvas canvas = surface.lockCanvas(null);
            // CLEAR mode writes transparent pixels instead of blending over the old frame.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // Posting shows the cleared frame and also releases the canvas lock; without it the
            // surface would stay locked for the next producer.
            surface.unlockCanvasAndPost(canvas);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        // Uses the current layout size. Before the first layout getWidth and getHeight are 0, and
        // the crop waits for onSizeChanged.
        applyCrop(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Applied again on every resize, because the scale depends on the view's ratio.
        applyCrop(w, h);
    }

    /**
     * Scales the side that would leave a border, for example a 16:9 video in a 4:3 view is
     * widened by 4/3 and cut at the left and right.
     */
    private void applyCrop(int viewWidth, int viewHeight) {
        if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        // Float division keeps the ratio's fraction: 1920 / 1080 gives 1.78, not integer 1.
        float videoRatio = (float) videoWidth / videoHeight;
        float viewRatio = (float) viewWidth / viewHeight;
        float scaleX = 1f;
        float scaleY = 1f;
        // TextureView first stretches the content to the view's bounds. Scaling one axis by a
        // factor of at least 1 gives back the video's shape, and the excess falls outside the
        // view. Example: a 1920x1080 video (1.78) in a 1000x1000 view (1.0) gets scaleX 1.78 and
        // scaleY 1. Equal ratios take the else branch with scaleY 1, so there is no crop.
        if (videoRatio > viewRatio) {
            scaleX = videoRatio / viewRatio;
        } else {
            scaleY = viewRatio / videoRatio;
        }
        Matrix matrix = new Matrix();
        // The pivot at the view's center cuts the overflow equally from both sides; a pivot at 0,0
        // would cut only the right or bottom edge.
        matrix.setScale(scaleX, scaleY, viewWidth / 2f, viewHeight / 2f);
        setTransform(matrix);
    }
}
