/*
 * Hands a single result of type T to the code waiting for it.
 */
package com.base.utils;

public interface ValueCallback<T> {
    void onResult(T value);
}
