/*
 * Extension that sets a MutableLiveData value after ThreadUtils.runOnMain switches threads.
 */
package com.jalnelia

import androidx.lifecycle.MutableLiveData
import com.velnovio.utils.ThreadUtils

/**
 * 通过 ThreadUtils.runOnMain 切换线程后再 setValue。
 */
fun <T> MutableLiveData<T>.setValueOnMain(value: T) {
    ThreadUtils.runOnMain {
        this.setValue(value)
    }
}
