package com.jalnelia.aclass.fragment;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.Function1;

/**
 * Kotlin Function1 adapter that passes each ResultBuilder to MineFragment.dispatchUploadResult. It
 * always returns null.
 */
public final class MineFragmentResultForwarder implements Function1 {
    public final MineFragment function;

    public MineFragmentResultForwarder(MineFragment mineFragment) {
        this.function = mineFragment;
    }

    @Override
    public final Object invoke(Object obj0) {
        function.dispatchUploadResult((ResultBuilder) obj0);
        return null;
    }
}
