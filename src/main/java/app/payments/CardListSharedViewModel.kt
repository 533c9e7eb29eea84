/*
 * Holds one public, writable flag: any screen sharing this view model can set it, and its
 * observers react.
 */
package app.payments

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Set by a card screen when it added or removed a card, so the payment list of the activity loads again. */
class CardListSharedViewModel : ViewModel() {
    val newCardAdded = MutableLiveData<Boolean>()
}
