/*
 * Wraps WalletService calls in LiveData through asLiveData and builds the request bodies from
 * PaymentMethod objects. Only the wallet list is kept, as one LiveData reused until a forced
 * fetch; every other call makes a new request.
 */
package io.parking.core.data.wallet

import androidx.lifecycle.LiveData
import io.parking.core.data.Resource
import io.parking.core.data.api.asLiveData
import java.util.Locale
import javax.inject.Inject
import payment.PaymentMethod

class WalletRepository @Inject constructor(private val service: WalletService) {
    /**
     * Nothing else here resets this, so after a create, update, reload or delete, getWallets(true)
     * is needed to see the change.
     */
    private var wallets: LiveData<Resource<List<Wallet>>>? = null

    /** The last loaded wallets, fetched again when [force] or not loaded yet. */
    fun getWallets(force: Boolean) = wallets.takeIf { !force } ?: service.getWallets().asLiveData().also { wallets = it }

    fun getWallet(id: Long) = service.getWallet(id).asLiveData()

    fun updateWallet(id: Long, paymentMethod: PaymentMethod, autoRecharge: Boolean, rechargeAmount: Float) = service.update(
        id, WalletService.UpdateWallet(paymentMethod.paymentMethodId, paymentMethod.typeName(), autoRecharge, rechargeAmount)
    ).asLiveData()

    fun getOffers() = service.getOffers().asLiveData()

    fun createWallet(offerId: Long, paymentMethodId: Long?, cost: Float, cashBalance: Float) =
        service.create(WalletService.CreateWallet(offerId, paymentMethodId, cost, cashBalance)).asLiveData()

    fun reloadWallet(id: Long, paymentMethod: PaymentMethod, updateCard: Boolean, amount: Float?) =
        service.reload(id, WalletService.ReloadWallet(paymentMethod.paymentMethodId, paymentMethod.typeName(), amount, updateCard)).asLiveData()

    fun setReloadCard(id: Long, cardId: Long) = service.setReloadCard(id, WalletService.ReloadCard(cardId)).asLiveData()

    fun deleteWallet(id: Long) = service.delete(id).asLiveData()

    /**
     * Lowercases the name of the method's type with Locale.ROOT, so a type named PAYPAL is sent as
     * paypal whatever the device language.
     */
    private fun PaymentMethod.typeName() = getType().name.lowercase(Locale.ROOT)
}
