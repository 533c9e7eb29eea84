// Stands in for the back end's wallet service (io.parking.core.data.wallet.WalletService): the user's
// wallets, the offers to buy one on, and a wallet's payment method and reload settings.
package io.parking.server

import io.parking.core.data.wallet.Offer
import io.parking.core.data.wallet.Wallet
import io.parking.core.data.wallet.WalletInfo
import io.parking.core.data.wallet.WalletService
import java.util.concurrent.CopyOnWriteArrayList

class WalletRoutes(server: StubServer) {
    val wallets = CopyOnWriteArrayList<Wallet>()
    val offers = listOf(Offer(1, "Parking wallet", "USD"))

    /** Whether automatic reload may be set up, for parking and for EV charging. */
    @Volatile
    var autoReloadAllowed = true
    @Volatile
    var evAutoReloadAllowed = false

    init {
        server.route("GET", "wallets") { wallets }
        server.route("GET", "wallets/info") { WalletInfo(wallets, autoReloadAllowed, evAutoReloadAllowed) }
        server.route("GET", "wallets/offers") { offers }
        server.route("POST", "wallets") { request ->
            val body = request.body(WalletService.CreateWallet::class.java)
            Wallet(wallets.size + 1L, body.cashBalance, offers.firstOrNull { it.id == body.offerId } ?: throw HttpError(404, "no offer")).also { wallets += it }
        }
        server.route("PUT", "wallets/{id}") {
            val wallet = wallets.firstOrNull { w -> w.id.toString() == it.params[0] } ?: throw HttpError(404, "no wallet ${it.params[0]}")
            val body = it.body(WalletService.UpdateWallet::class.java)
            val card = if (body.paymentType == "card") server.payments.cards.firstOrNull { c -> c.id == body.paymentMethodId } ?: throw HttpError(422, "no card") else null
            wallet.copy(card = card, paymentType = body.paymentType, autoRecharge = body.autoRecharge, rechargeAmount = body.rechargeAmount)
                .also { updated -> wallets[wallets.indexOf(wallet)] = updated }
        }
    }
}
