/*
 * Holds one mutable flag that any screen obtaining the same instance can set or observe.
 */
package app.session.detail

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import javax.inject.Inject

/** What the session detail tells the screens that share it: a session was stopped there. */
class SessionDetailSharedViewModel @Inject constructor() : ViewModel() {
    val sessionStopped = MutableLiveData<Boolean>()
}
