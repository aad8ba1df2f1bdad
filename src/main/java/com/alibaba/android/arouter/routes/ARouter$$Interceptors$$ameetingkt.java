/*
 * Gives ARouter one interceptor: when ARouter calls loadInto with its table,
 * ConnectRoomInterceptor is put under key 5, and that key is the interceptor's priority.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.facade.template.IInterceptorGroup;
import com.jalnelia.aclass.utils.ConnectRoomInterceptor;

import java.util.Map;

/**
 * ARouter's interceptor table for the @Interceptor classes written in Kotlin, which the ARouter
 * annotation processor (run by javac only) does not see: what it generates, by priority.
 */
public class ARouter$$Interceptors$$ameetingkt implements IInterceptorGroup {
    @Override
    public void loadInto(Map<Integer, Class<? extends IInterceptor>> interceptors) {
        interceptors.put(5, ConnectRoomInterceptor.class);
    }
}
