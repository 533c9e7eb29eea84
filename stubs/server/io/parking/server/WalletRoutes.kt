// Stands in for the back end's wallet service (io.parking.core.data.wallet.WalletService): the user's
// wallets, and a wallet's payment method and reload settings.
package io.parking.server

import io.parking.core.data.wallet.Wallet
import io.parking.core.data.wallet.WalletService
import java.util.concurrent.CopyOnWriteArrayList

class WalletRoutes(server: StubServer) {
    val wallets = CopyOnWriteArrayList<Wallet>()

    init {
        server.route("GET", "wallets") { wallets }
        server.route("PUT", "wallets/{id}") {
            val wallet = wallets.firstOrNull { w -> w.id.toString() == it.params[0] } ?: throw HttpError(404, "no wallet ${it.params[0]}")
            val body = it.body(WalletService.UpdateWallet::class.java)
            val card = if (body.paymentType == "card") server.payments.cards.firstOrNull { c -> c.id == body.paymentMethodId } ?: throw HttpError(422, "no card") else null
            wallet.copy(card = card, paymentType = body.paymentType, autoRecharge = body.autoRecharge, rechargeAmount = body.rechargeAmount)
                .also { updated -> wallets[wallets.indexOf(wallet)] = updated }
        }
    }
}
