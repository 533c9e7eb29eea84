package payment.session

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Shared by the payment screens and the pages that follow a purchase. */
class ConfirmPaymentViewModel : ViewModel() {
    /** The session a payment has just started. */
    val sessionId = MutableLiveData<Long?>()
}
