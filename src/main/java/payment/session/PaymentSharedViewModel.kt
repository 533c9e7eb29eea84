package payment.session

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.parking.core.data.payments.cards.Card
import payment.PaymentMethod

/** The payment choice shared by the screens of one activity (a payment flow and the list it opens). */
class PaymentSharedViewModel : ViewModel() {
    val paymentMethod = MutableLiveData<PaymentMethod?>()
    val card = MutableLiveData<Card?>()
    val fromOnboarding = MutableLiveData<Boolean?>()
    val inPaymentFlow = MutableLiveData<Boolean>()
    val walletUpdated = MutableLiveData<Boolean>()

    fun selectPaymentMethod(method: PaymentMethod) {
        paymentMethod.value = method
    }

    fun selectCard(card: Card) {
        this.card.value = card
    }

    fun setInPaymentFlow(inFlow: Boolean) {
        inPaymentFlow.value = inFlow
    }

    fun setWalletUpdated(updated: Boolean) {
        walletUpdated.value = updated
    }
}
