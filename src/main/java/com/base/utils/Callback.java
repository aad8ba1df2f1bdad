package com.base.utils;

/**
 * A no-argument action with no result, run through call().
 */
public interface Callback {
    void call();
}
