/*
 * A LiveData fixed at null, obtainable only through create.
 */
package io.parking.core.data

import androidx.lifecycle.LiveData

/** A LiveData that holds null. */
class AbsentLiveData<T> private constructor() : LiveData<T>(null) {
    companion object {
        fun <T> create(): LiveData<T> = AbsentLiveData()
    }
}
