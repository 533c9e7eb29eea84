/*
 * Lets a caller act once on the final answer of a Resource LiveData, ignoring the LOADING values
 * before it.
 */
package io.parking.core.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/** Calls [onResult] once, with the first answer that is not LOADING. */
fun <T> LiveData<Resource<T>>.onResult(onResult: (Resource<T>) -> Unit) = observeForever(object : Observer<Resource<T>> {
    override fun onChanged(value: Resource<T>) {
        if (value.status == Status.LOADING) return
        // An answer that never leaves LOADING keeps this observer registered.
        removeObserver(this)
        onResult(value)
    }
})
