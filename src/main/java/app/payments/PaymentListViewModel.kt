/*
 * Gathers the payment list screen's data into one ListState stream. Each load call attaches a
 * repository LiveData to the mediator and copies every answer into its own field of the state. It
 * detaches that source once an answer is no longer LOADING. Google Pay readiness comes from the
 * Play services payments client and is written into the same state when its task completes. Every
 * write goes through update, which starts from an empty ListState when none is set yet, so fields
 * that have not loaded stay null.
 */
package app.payments

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.Wallet
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.payments.cards.Card
import io.parking.core.data.payments.cards.CardRepository
import io.parking.core.data.user.User
import io.parking.core.data.user.UserRepository
import io.parking.core.data.wallet.WalletRepository
import javax.inject.Inject
import payment.PaymentMethod

/** The user's cards, wallets and PayPal account, and whether Google Pay can be offered. */
class PaymentListViewModel @Inject constructor(
    private val context: Context,
    private val cardRepository: CardRepository,
    val walletRepository: WalletRepository,
    private val userRepository: UserRepository,
) : ViewModel() {
    /**
     * A null field means its load has not started. False readiness covers three cases: not asked,
     * still asking, or refused.
     */
    data class ListState(
        val cards: Resource<List<Card>>? = null,
        val wallets: Resource<List<io.parking.core.data.wallet.Wallet>>? = null,
        val user: Resource<User>? = null,
        val googlePayReady: Boolean = false,
    )

    private val mutableState = MediatorLiveData<ListState>()
    val state: LiveData<ListState> = mutableState

    /** Google Pay is ready when the flow offers it and the device can pay with it. */
    fun setGooglePayOffered(offered: Boolean) {
        // Readiness is reset first, so a flow that stops offering Google Pay, or a request still
        // in flight, never shows a stale true.
        update { copy(googlePayReady = false) }
        if (offered) Wallet.getPaymentsClient(context, Wallet.WalletOptions.Builder().build())
            .isReadyToPay(IsReadyToPayRequest.fromJson(READY_TO_PAY))
            .addOnCompleteListener { task -> update { copy(googlePayReady = task.isSuccessful && task.result == true) } }
    }

    fun loadCards() = load(cardRepository.getAll(false)) { copy(cards = it) }

    fun loadWallets() = load(walletRepository.getWallets(true)) { copy(wallets = it) }

    fun loadUser() = load(userRepository.load()) { copy(user = it) }

    fun updateWallet(walletId: Long, paymentMethod: PaymentMethod, autoRecharge: Boolean, rechargeAmount: Float) =
        walletRepository.updateWallet(walletId, paymentMethod, autoRecharge, rechargeAmount)

    private fun update(change: ListState.() -> ListState) {
        mutableState.value = (mutableState.value ?: ListState()).change()
    }

    /** Puts each answer of [source] into the state, until it settles. */
    private fun <T> load(source: LiveData<Resource<T>>, put: ListState.(Resource<T>) -> ListState) = mutableState.addSource(source) {
        update { put(it) }
        if (it.status != Status.LOADING) mutableState.removeSource(source)
    }

    companion object {
        const val READY_TO_PAY = """{"apiVersion":2,"apiVersionMinor":0,"allowedPaymentMethods":[{"type":"CARD","parameters":""" +
            """{"allowedAuthMethods":["PAN_ONLY","CRYPTOGRAM_3DS"],"allowedCardNetworks":["VISA","MASTERCARD","AMEX"]}}]}"""
    }
}
