// Stands in for the back end's wallet service (io.parking.core.data.wallet.WalletService): the wallet offers, the
// user's wallets with balances that funding and reloads raise and what may be set up for them, a wallet's payment
// method, reload settings and reload card, and deleting a wallet. An offer is paid with one of its payment types
// (paymentMethods) and card brands (acceptedCards); a wallet pays parking from its balance.
package io.parking.server

import io.parking.core.data.wallet.ChargeOption
import io.parking.core.data.wallet.Offer
import io.parking.core.data.wallet.Wallet
import io.parking.core.data.wallet.WalletInfo
import io.parking.core.data.wallet.WalletService
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

class WalletRoutes(private val server: StubServer) {
    val wallets = CopyOnWriteArrayList<Wallet>()
    val offers = CopyOnWriteArrayList(listOf(
        Offer(1, "Commuter", "USD", ChargeOption(20f, 20f), listOf(ChargeOption(10f, 10f), ChargeOption(20f, 20f), ChargeOption(50f, 50f)),
            listOf("credit_card", "paypal", "googlepay"), listOf("VISA", "MASTERCARD")),
        Offer(2, "Greenpass", "USD", ChargeOption(50f, 50f), listOf(ChargeOption(50f, 50f), ChargeOption(100f, 100f)), listOf("credit_card"), listOf("VISA")),
    ))
    private val ids = AtomicLong(100)

    /** Whether automatic reload may be set up, for parking and for EV charging. */
    @Volatile
    var autoReloadAllowed = true
    @Volatile
    var evAutoReloadAllowed = false

    init {
        server.route("GET", "wallets") { wallets }
        server.route("GET", "wallets/info") { WalletInfo(wallets, autoReloadAllowed, evAutoReloadAllowed) }
        server.route("GET", "wallets/{id}") { wallet(it.params[0]) }
        server.route("PUT", "wallets/{id}") {
            val wallet = wallet(it.params[0])
            val body = it.body(WalletService.UpdateWallet::class.java)
            replace(wallet, wallet.copy(card = card(body.paymentType, body.paymentMethodId), paymentType = body.paymentType,
                autoRecharge = body.autoRecharge, rechargeAmount = body.rechargeAmount))
        }
        server.route("GET", "offers") { offers }
        server.route("POST", "wallets") {
            val body = it.body(WalletService.CreateWallet::class.java)
            val offer = offers.firstOrNull { o -> o.id == body.offerId } ?: throw HttpError(404, "no offer ${body.offerId}")
            charge(body.paymentMethodId)
            wallets.firstOrNull { w -> w.offer.id == offer.id }?.let { w -> replace(w, w.copy(balance = w.balance + body.cashBalance)) }
                ?: Wallet(ids.incrementAndGet(), body.cashBalance, offer, card = server.payments.cards.firstOrNull { c -> c.id == body.paymentMethodId },
                    paymentType = if (body.paymentMethodId == null) "googlepay" else "card").also { w -> wallets += w }
        }
        server.route("POST", "wallets/{id}/reload") {
            val wallet = wallet(it.params[0])
            val body = it.body(WalletService.ReloadWallet::class.java)
            charge(body.paymentMethodId)
            val amount = body.amount ?: wallet.rechargeAmount
            val updated = if (body.updateCard) wallet.copy(card = card(body.paymentType, body.paymentMethodId), paymentType = body.paymentType, rechargeAmount = amount) else wallet
            replace(wallet, updated.copy(balance = wallet.balance + amount))
        }
        server.route("PUT", "wallets/{id}/reload-card") {
            val wallet = wallet(it.params[0])
            val cardId = it.body(WalletService.ReloadCard::class.java).cardId
            replace(wallet, wallet.copy(reload = server.payments.cards.firstOrNull { c -> c.id == cardId } ?: throw HttpError(422, "no card $cardId")))
        }
        server.route("DELETE", "wallets/{id}") { wallet(it.params[0]).also { w -> wallets.remove(w) } }
    }

    /** Pays [amount] from wallet [id]: 402 when the user has no such wallet or too little in it. */
    fun pay(id: Long?, amount: Float) {
        val wallet = wallets.firstOrNull { it.id == id && it.balance >= amount } ?: throw HttpError(402, "payment_failed")
        replace(wallet, wallet.copy(balance = wallet.balance - amount))
    }

    private fun wallet(id: String) = wallets.firstOrNull { it.id.toString() == id } ?: throw HttpError(404, "no wallet $id")

    private fun replace(old: Wallet, new: Wallet) = new.also { wallets[wallets.indexOf(old)] = it }

    private fun card(type: String, id: Long?) = if (type == "card") server.payments.cards.firstOrNull { it.id == id } ?: throw HttpError(422, "no card") else null

    /** A charge needs the user's card or PayPal account; none stands for a Google Pay token. */
    private fun charge(paymentMethodId: Long?) {
        if (paymentMethodId != null && server.payments.cards.none { it.id == paymentMethodId } && server.payments.paypal?.id != paymentMethodId) {
            throw HttpError(402, "no payment method $paymentMethodId")
        }
    }
}
