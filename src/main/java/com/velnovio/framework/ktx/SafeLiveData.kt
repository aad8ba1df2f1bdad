/*
 * Lets setValue be called from any thread by choosing, on each call, between setting and posting.
 */
package com.velnovio.framework.ktx

import android.os.Looper
import androidx.lifecycle.MutableLiveData

/**
 * A MutableLiveData that may be set from any thread: off the main thread the value is posted.
 */
class SafeLiveData<T> : MutableLiveData<T>() {
    override fun setValue(value: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.setValue(value)
        } else {
            // Looper.myLooper() is null on a thread without a looper, which also lands here; a
            // posted value arrives later, and several quick posts may reach observers as only the
            // last one.
            postValue(value)
        }
    }
}
