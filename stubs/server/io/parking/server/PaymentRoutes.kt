// Stands in for the back end's cards, PayPal and PCI services (CardService, PaypalService, UserService's
// PCI token) and the PCI tokenizer (CardPaymentTokenService): a token stands for card data the
// tokenizer took with the user's account key, and a card is added from its token. One card is the
// default: the first added, the one last made the default, another when the default is deleted.
package io.parking.server

import io.parking.core.data.auth.PCIToken
import io.parking.core.data.payments.AcceptedCardTypeResponse
import io.parking.core.data.payments.CardPaymentTokenService.CardPaymentData
import io.parking.core.data.payments.PCIPaymentToken
import io.parking.core.data.payments.PaypalAccount
import io.parking.core.data.payments.cards.Card
import io.parking.core.data.payments.cards.CardService
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

class PaymentRoutes(server: StubServer) {
    val cards = CopyOnWriteArrayList<Card>()
    val acceptedCardTypes = listOf("visa", "mastercard", "amex")

    @Volatile
    var paypal: PaypalAccount? = null

    private val ids = AtomicLong()
    private val accountKeys = ConcurrentHashMap.newKeySet<String>()
    private val tokens = ConcurrentHashMap<String, CardPaymentData>()

    fun addCard(number: String, month: Int = 12, year: Int = 2030, alias: String? = null) =
        Card(ids.incrementAndGet(), brand(number), number.takeLast(4), month, year, alias, null, cards.isEmpty()).also { cards += it }

    init {
        server.route("GET", "cards/types") { AcceptedCardTypeResponse(acceptedCardTypes) }
        server.route("GET", "cards") { cards }
        server.route("GET", "cards/{id}") { card(it.params[0]) }
        server.route("GET", "user/pci-token") { PCIToken("key-${ids.incrementAndGet()}").also { accountKeys += it.accountKey } }
        server.route("POST", "pci/tokens") {
            val data = it.body(CardPaymentData::class.java)
            if (data.accountKey !in accountKeys) throw HttpError(401, "unknown account key")
            if (!valid(data.cardNumber)) throw HttpError(422, "invalid card number")
            PCIPaymentToken("tok-${ids.incrementAndGet()}").also { tokens[it.token!!] = data }
        }
        server.route("POST", "cards") {
            val body = it.body(CardService.AddCard::class.java)
            val data = tokens.remove(body.cardNumber) ?: throw HttpError(422, "unknown card token")
            if (body.duplicateCheckEnabled == true && cards.any { card -> card.lastFour == data.cardNumber.takeLast(4) && card.expirationYear == body.expirationYear && card.expirationMonth == body.expirationMonth }) {
                throw HttpError(409, "duplicate card")
            }
            addCard(data.cardNumber, body.expirationMonth, body.expirationYear, body.alias)
        }
        server.route("POST", "cards/nonpci") {
            val body = it.body(CardService.AddCardNonPCI::class.java)
            if (!valid(body.cardNumber)) throw HttpError(422, "invalid card number")
            addCard(body.cardNumber, body.expirationMonth, body.expirationYear, body.alias)
        }
        server.route("PUT", "cards/{id}") {
            val card = card(it.params[0])
            val body = it.body(CardService.UpdateCard::class.java)
            if (body.primary == true) cards.replaceAll { other -> if (other.id != card.id) other.copy(primary = false) else other }
            val updated = card.copy(
                expirationMonth = body.expirationMonth ?: card.expirationMonth, expirationYear = body.expirationYear ?: card.expirationYear,
                alias = body.alias ?: card.alias, name = body.name ?: card.name, primary = body.primary == true || card.isDefault() == true,
            )
            cards[cards.indexOf(card)] = updated
            updated
        }
        server.route("DELETE", "cards/{id}") {
            card(it.params[0]).also { card ->
                cards.remove(card)
                if (card.isDefault() == true) cards.firstOrNull()?.let { first -> cards[0] = first.copy(primary = true) }
            }
        }
        server.route("GET", "paypal") { paypal ?: throw HttpError(404, "no PayPal account") }
        server.route("POST", "paypal") {
            PaypalAccount(ids.incrementAndGet(), it.body(PaypalAccount::class.java).email).also { account ->
                paypal = account
                server.account.user = server.account.user.copy(paypalId = account.id)
            }
        }
    }

    private fun card(id: String) = cards.firstOrNull { it.id.toString() == id } ?: throw HttpError(404, "no card $id")

    private fun brand(number: String) = when {
        number.startsWith("4") -> "visa"
        number.startsWith("5") -> "mastercard"
        number.startsWith("34") || number.startsWith("37") -> "amex"
        else -> "card"
    }

    /** 12 to 19 digits that pass the Luhn check. */
    private fun valid(number: String) = number.length in 12..19 && number.all { it.isDigit() } &&
        number.reversed().mapIndexed { i, c -> (c - '0').let { d -> if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d } }.sum() % 10 == 0
}
