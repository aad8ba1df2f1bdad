/*
 * Adapts a Kotlin lambda to a LiveData Observer that forwards each changed value.
 */
package com.jalnelia.aclass.view

import androidx.lifecycle.Observer

internal class FunctionObserver(private val callback: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        callback(t)
    }
}
