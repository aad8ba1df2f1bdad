/*
 * Adapts a Kotlin Continuation to two Java callbacks. resumeWith passes the exception of a
 * Result.Failure to onError and casts any other value to T for onSuccess.
 */
package com.velnovio.framework.ktx;

import kotlin.Result;
import kotlin.coroutines.Continuation;

/**
 * Description 特定返回类型的code_block调用回调
 */

public abstract class CoroutineCallback<T> implements Continuation<T> {

    @Override
    public void resumeWith(Object o) {
        Throwable throwable = o instanceof Result.Failure ? ((Result.Failure) o).exception : null;
        if (null == throwable) {
            onSuccess((T) o);
        } else {
            onError(throwable);
        }
    }

    public abstract void onSuccess(T result);

    public abstract void onError(Throwable throwable);
}
