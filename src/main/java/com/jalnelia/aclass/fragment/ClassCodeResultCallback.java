/*
 * Kotlin Function1 adapter that casts its argument to ResultBuilder and passes it to
 * ClassCodeFragment.bindResult, always returning null; other types throw ClassCastException.
 */
package com.jalnelia.aclass.fragment;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.Function1;

public final class ClassCodeResultCallback implements Function1 {
    public final ClassCodeFragment fragment;

    public ClassCodeResultCallback(ClassCodeFragment classCodeFragment) {
        this.fragment = classCodeFragment;
    }

    @Override
    public final Object invoke(Object result) {
        fragment.bindResult((ResultBuilder) result);
        return null;
    }
}
