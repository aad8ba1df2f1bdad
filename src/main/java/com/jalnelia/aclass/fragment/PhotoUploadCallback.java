/*
 * Bridges Kotlin's one-argument function type to MineFragment: invoke casts its argument to
 * PhotoUpload, passes it on, and returns null.
 */
package com.jalnelia.aclass.fragment;

import com.velnovio.data_module.enitiy.PhotoUpload;

import kotlin.jvm.functions.Function1;

/**
 * Kotlin lambda forwarding to {@link MineFragment#onUploadPhoto}.
 */
public final class PhotoUploadCallback implements Function1 {
    public final MineFragment fragment;

    public PhotoUploadCallback(MineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object upload) {
        // Any other argument type throws ClassCastException here.
        fragment.onUploadPhoto((PhotoUpload) upload);
        return null;
    }
}
