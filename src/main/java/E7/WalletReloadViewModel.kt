/*
 * Answers the edit-wallet screen by forwarding wallet, card and settings calls to the injected
 * repositories and settings provider. getWallet caches one LiveData per wallet id and reuses it
 * only while something still observes it. The picked charge option lives in a field, so it
 * persists only between setSelectedChargeOption and getSelectedChargeOption calls on this same
 * view model.
 */
package E7

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import io.parking.core.data.Resource
import io.parking.core.data.payments.cards.CardRepository
import io.parking.core.data.session.SessionRepository
import io.parking.core.data.usersettings.UserSettingsProvider
import io.parking.core.data.wallet.ChargeOption
import io.parking.core.data.wallet.Wallet
import io.parking.core.data.wallet.WalletRepository
import javax.inject.Inject
import payment.PaymentMethod

/** A wallet's details and reloads, for the edit-wallet screen; it keeps the reload amount picked there. */
class WalletReloadViewModel @Inject constructor(
    private val walletRepository: WalletRepository,
    private val sessionRepository: SessionRepository,
    private val cardRepository: CardRepository,
    private val settingsProvider: UserSettingsProvider,
) : ViewModel() {
    /**
     * Keyed by wallet id. An entry is replaced each time getWallet loads again; for example,
     * wallet 7 is fetched anew once its earlier LiveData has no observers left.
     */
    private val wallets = HashMap<Long, LiveData<Resource<Wallet>>>()
    /**
     * Null until the screen picks an option.
     */
    private var chargeOption: ChargeOption? = null

    /** The wallet, loaded again unless its last load is still observed (then the same LiveData). */
    fun getWallet(id: Long) = wallets[id]?.takeIf { it.hasObservers() } ?: walletRepository.getWallet(id).also { wallets[id] = it }

    fun reloadWallet(walletId: Long, paymentItem: PaymentMethod, updateCardFirst: Boolean, rechargeAmount: Float?) =
        walletRepository.reloadWallet(walletId, paymentItem, updateCardFirst, rechargeAmount)

    fun setReloadCard(walletId: Long, cardId: Long) = walletRepository.setReloadCard(walletId, cardId)

    fun getSelectedChargeOption() = chargeOption

    fun setSelectedChargeOption(option: ChargeOption?) {
        chargeOption = option
    }

    fun getWalletRepository() = walletRepository

    fun getSessionRepository() = sessionRepository

    fun isAutoReloadEnabled() = settingsProvider.autoReloadEnabled

    fun getCards() = cardRepository.getAll(false)

    fun getSelectedCardId() = settingsProvider.lastUsedCard
}
