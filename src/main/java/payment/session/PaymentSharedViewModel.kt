/*
 * Carries choices between the payment screens of one activity, so one screen sets a value and
 * another observes or reads it later. The picked method and card, the flow flags and the wallet
 * outcomes are observable LiveData. The wallet offer and charge option being bought are plain
 * fields that are read on demand. The checkout reads [paymentMethod] when it is shown again and
 * writes to it after buying a wallet.
 */
package payment.session

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.fundwallet.WalletPagerAdapter.WalletItem
import io.parking.core.data.payments.cards.Card
import io.parking.core.data.wallet.ChargeOption
import kotlinx.coroutines.launch
import payment.PaymentMethod
import paymentmethods.GooglePayPaymentMethod

/** The payment choice shared by the screens of one activity (a payment flow and the list it opens). */
class PaymentSharedViewModel : ViewModel() {
    val paymentMethod = MutableLiveData<PaymentMethod?>()
    val card = MutableLiveData<Card?>()
    val fromOnboarding = MutableLiveData<Boolean?>()
    val inPaymentFlow = MutableLiveData<Boolean>()
    val walletUpdated = MutableLiveData<Boolean>()
    /** A wallet was funded for the checkout's card list. */
    val walletFunded = MutableLiveData<Boolean>()
    /** A wallet offer was picked for the checkout's card list. */
    val fromCheckoutCardList = MutableLiveData<Boolean>()

    /**
     * Not LiveData, so readers get whatever was last set; nothing in this class clears it.
     */
    private var walletItem: WalletItem? = null
    private var chargeOption: ChargeOption? = null

    /**
     * This and the setters below use setValue, so they must run on the main thread.
     */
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

    fun setWalletFunded(funded: Boolean) {
        walletFunded.value = funded
    }

    fun setFromCheckoutCardList(fromCardList: Boolean) {
        fromCheckoutCardList.value = fromCardList
    }

    /** The wallet offer being bought. */
    val selectedWalletItem get() = walletItem

    fun setSelectedWalletItem(item: WalletItem) {
        walletItem = item
    }

    fun selectedChargeOptions() = chargeOption

    fun selectChargeOptions(option: ChargeOption) {
        chargeOption = option
    }

    /** Pays with Google Pay's [token] from now on. */
    fun addGooglePayToken(token: String) = viewModelScope.launch { paymentMethod.value = GooglePayPaymentMethod(token) }
}
