/*
 * Kotlin Function1 adapter that casts its argument to ConnectCourse and passes it to
 * ClassCodeFragment.onCourseConnected, always returning null; other types throw
 * ClassCastException.
 */
package com.jalnelia.aclass.fragment;

import com.velnovio.data_module.enitiy.ConnectCourse;

import kotlin.jvm.functions.Function1;

public final class ClassCodeCourseCallback implements Function1 {
    public final ClassCodeFragment fragment;

    public ClassCodeCourseCallback(ClassCodeFragment classCodeFragment) {
        this.fragment = classCodeFragment;
    }

    @Override
    public final Object invoke(Object course) {
        fragment.onCourseConnected((ConnectCourse) course);
        return null;
    }
}
