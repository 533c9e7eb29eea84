// Stands in for the back end's quote service (io.parking.core.data.quote.QuoteService): a price for a duration in
// an open zone, the zone's rate for the minutes asked (RateRoutes.fee); it holds for QUOTE_MINUTES. It is paid with the
// cards the zone takes, and where the zone takes wallets (its paymentMethods name "wallet") with the user's wallets or
// by buying one of the wallet offers.
package io.parking.server

import io.parking.core.data.payments.PaymentOption
import io.parking.core.data.payments.PaymentOption.ShortOffer
import io.parking.core.data.payments.PaymentOption.ShortWallet
import io.parking.core.data.quote.Quote
import io.parking.core.data.quote.QuoteService.QuoteBody
import io.parking.core.data.quote.QuoteService.QuoteErrorType
import io.parking.core.data.zone.Zone
import java.util.concurrent.ConcurrentHashMap
import org.threeten.bp.OffsetDateTime

class QuoteRoutes(private val server: StubServer) {
    val quotes = ConcurrentHashMap<Long, Issued>()

    /** A quote given, what it was asked for, and when. */
    class Issued(val quote: Quote, val request: QuoteBody, var at: OffsetDateTime = OffsetDateTime.now())

    init {
        server.route("POST", "quotes") { quote(it.body(QuoteBody::class.java)) }
        server.route("GET", "quotes/{id}") { quote(it.params[0].toLong()).quote.let { q -> q.copy(paymentOptions = options(server.zones.zone(q.zoneId!!), q.total)) } }
    }

    /** A new quote; one to extend a session starts when the session ends. */
    private fun quote(body: QuoteBody): Quote {
        if (body.duration <= 0) throw HttpError(400, QuoteErrorType.BAD_REQUEST.errorType)
        val session = body.sessionId?.let { server.sessions.session(it) }
        val zone = server.zones.zones.firstOrNull { it.id == (session?.zone?.id ?: body.zoneId) } ?: throw HttpError(404, QuoteErrorType.NOT_FOUND.errorType)
        if (!zone.isOpen) throw HttpError(400, QuoteErrorType.ZONE_CLOSED.errorType)
        val zoneId = zone.id
        val start = session?.endTime ?: OffsetDateTime.now()
        val total = server.rates.fee(zoneId, body.duration)
        return Quote(quotes.size + 1L, options(zone, total), start, start.plusMinutes(body.duration), total, "USD", zoneId, session?.id)
            .also { quotes[it.id] = Issued(it, body) }
    }

    /** The ways to pay [total] in [zone]: the cards it takes, and where it takes wallets, the user's wallets and buying an offer (this parking paid from it). */
    private fun options(zone: Zone, total: Float): List<PaymentOption> {
        val methods = zone.paymentMethods ?: listOf("visa", "mastercard", "amex")
        val cards = listOfNotNull(PaymentOption(methods - "wallet", total).takeIf { it.paymentMethods.isNotEmpty() })
        if ("wallet" !in methods) return cards
        return cards + server.wallets.wallets.map { PaymentOption(listOf("wallet"), total, wallet = ShortWallet(it.id)) } + server.wallets.offers.map {
            val paidWith = it.acceptedCards.map(String::lowercase) + it.paymentMethods
            PaymentOption(listOf("offer"), total, offer = ShortOffer(it.id, paidWith, it.name, it.initialCharge), offerBalance = total, offerCost = it.initialCharge.fee)
        }
    }

    /** Quote [id], unless it has expired. */
    fun quote(id: Long): Issued = quotes[id]?.takeIf { it.at.plusMinutes(QUOTE_MINUTES).isAfter(OffsetDateTime.now()) } ?: throw HttpError(410, "quote_expired")

    private companion object {
        const val QUOTE_MINUTES = 10L
    }
}
