/*
 * Two LiveData helpers: re-attaching an observer, and dropping repeated values.
 */
package io.parking.core.data

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations

/** Observes again from the start: drops the observer if it is attached, then observes with [owner]. */
fun <T> LiveData<T>.reObserve(owner: LifecycleOwner, observer: Observer<in T>) {
    // Removing first avoids observe's IllegalArgumentException when the same observer is already
    // attached with another lifecycle. The new attachment delivers the current value again once
    // the owner is active.
    removeObserver(observer)
    observe(owner, observer)
}

/** Emits only values that differ from the previous one. */
val <T> LiveData<T>.distinct: LiveData<T>
    get() = Transformations.distinctUntilChanged(this)
