/*
 * Gives the fund-wallet screen access to quotes, cards, wallets, user and settings, mostly by
 * passing calls straight to the injected repositories. Its only state of its own is the selected
 * payment method, which is held as LiveData so the screen can observe it.
 */
package app.fundwallet

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.parking.core.data.Resource
import io.parking.core.data.payments.cards.CardRepository
import io.parking.core.data.quote.QuoteRepository
import io.parking.core.data.user.User
import io.parking.core.data.user.UserRepository
import io.parking.core.data.usersettings.UserSettingsProvider
import io.parking.core.data.wallet.WalletRepository
import javax.inject.Inject
import payment.PaymentMethod
import settings.SettingsRepository

class FundWalletViewModel @Inject constructor(
        private val quoteRepository: QuoteRepository,
        private val walletRepository: WalletRepository,
        private val cardRepository: CardRepository,
        private val userRepository: UserRepository,
        private val settingsProvider: UserSettingsProvider,
        private val appSettingsRepository: SettingsRepository
) : ViewModel() {

    private val selectedPaymentItem = MutableLiveData<PaymentMethod>()

    fun getQuote(id: Long) = quoteRepository.getQuote(id)

    fun getCards(getQrCard: Boolean) = cardRepository.getAll(getQrCard)

    /**
     * Only the payment method's paymentMethodId goes to the repository; the rest of the item is
     * not used here.
     */
    fun createWallet(offerId: Long, paymentItem: PaymentMethod, cost: Float, cashBalance: Float) = walletRepository.createWallet(offerId, paymentItem.paymentMethodId, cost, cashBalance)

    fun loadOffers() = walletRepository.getOffers()

    /**
     * Each read calls userRepository.load() again instead of caching the result.
     */
    val user: LiveData<Resource<User>>
        get() = userRepository.load()

    val selectedCardId: Long?
        get() = settingsProvider.lastUsedCard

    fun getAppSettings(): SettingsRepository = appSettingsRepository

    fun getSelectedPaymentItem(): MutableLiveData<PaymentMethod> = selectedPaymentItem

    /**
     * postValue applies the value later on the main thread, so getSelectedPaymentItem().value read
     * straight afterwards may still hold the old method.
     */
    fun setSelectedPaymentItem(selectedMethod: PaymentMethod) {
        selectedPaymentItem.postValue(selectedMethod)
    }
}
