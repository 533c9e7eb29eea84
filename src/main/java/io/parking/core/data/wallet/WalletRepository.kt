package io.parking.core.data.wallet

import androidx.lifecycle.LiveData
import io.parking.core.data.Resource
import io.parking.core.data.api.asLiveData
import java.util.Locale
import javax.inject.Inject
import payment.PaymentMethod

class WalletRepository @Inject constructor(private val service: WalletService) {
    private var wallets: LiveData<Resource<List<Wallet>>>? = null

    /** The last loaded wallets, fetched again when [force] or not loaded yet. */
    fun getWallets(force: Boolean) = wallets.takeIf { !force } ?: service.getWallets().asLiveData().also { wallets = it }

    fun createWallet(offerId: Long, paymentMethodId: Long?, cost: Float, cashBalance: Float) =
        service.createWallet(WalletService.CreateWallet(offerId, paymentMethodId, cost, cashBalance)).asLiveData()

    fun getOffers() = service.getOffers().asLiveData()

    fun updateWallet(id: Long, paymentMethod: PaymentMethod, autoRecharge: Boolean, rechargeAmount: Float) = service.update(
        id, WalletService.UpdateWallet(paymentMethod.paymentMethodId, paymentMethod.getType().name.lowercase(Locale.ROOT), autoRecharge, rechargeAmount)
    ).asLiveData()
}
