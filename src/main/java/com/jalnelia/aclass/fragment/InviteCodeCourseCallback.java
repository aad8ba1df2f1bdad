/*
 * Kotlin Function1 adapter that casts its argument to ConnectCourse and passes it to
 * InviteCodeFragment.onCourseConnected, always returning null; any other type throws
 * ClassCastException.
 */
package com.jalnelia.aclass.fragment;

import com.velnovio.data_module.enitiy.ConnectCourse;

import kotlin.jvm.functions.Function1;

public final class InviteCodeCourseCallback implements Function1 {
    public final InviteCodeFragment fragment;

    public InviteCodeCourseCallback(InviteCodeFragment inviteCodeFragment) {
        this.fragment = inviteCodeFragment;
    }

    @Override
    public final Object invoke(Object course) {
        fragment.onCourseConnected((ConnectCourse) course);
        return null;
    }
}
