/*
 * A Glide transformation that crops bitmaps to a circle. All instances are equal and share one
 * hash and one disk-cache key, both built from the class name, so Glide can reuse cached results
 * across instances.
 */
package com.base.common.glide;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Avatars are shown round.
 */
public class AvatarTransformation extends BitmapTransformation {
    /**
     * UTF-8 bytes of the fully qualified class name, fed to the digest as the cache key.
     */
    private static final byte[] ID = AvatarTransformation.class.getName().getBytes(StandardCharsets.UTF_8);

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AvatarTransformation;
    }

    @Override
    public int hashCode() {
        return AvatarTransformation.class.getName().hashCode();
    }
}
