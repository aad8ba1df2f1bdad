package com.jalnelia.aclass.fragment;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.Function1;

/**
 * Kotlin Function1 adapter that passes each ResultBuilder to MineFragment.dispatchUploadResult. It
 * always returns null.
 */
public final class MineFragmentResultForwarder implements Function1 {
    public final MineFragment fragment;

    public MineFragmentResultForwarder(MineFragment mineFragment) {
        this.fragment = mineFragment;
    }

    @Override
    public final Object invoke(Object result) {
        fragment.dispatchUploadResult((ResultBuilder) result);
        return null;
    }
}
