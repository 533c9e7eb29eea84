// Stands in for the back end's quote service (io.parking.core.data.quote.QuoteService): a price for a
// duration in an open zone, at 2 USD an hour; the quotes made, by id.
package io.parking.server

import io.parking.core.data.payments.PaymentOption
import io.parking.core.data.quote.Quote
import io.parking.core.data.quote.QuoteService
import java.util.concurrent.CopyOnWriteArrayList

class QuoteRoutes(server: StubServer) {
    val quotes = CopyOnWriteArrayList<Pair<Quote, QuoteService.QuoteBody>>()

    init {
        server.route("POST", "quotes") { request ->
            val body = request.body(QuoteService.QuoteBody::class.java)
            val zone = server.zones.zones.firstOrNull { it.id == body.zoneId } ?: throw HttpError(404, QuoteService.QuoteErrorType.NOT_FOUND.errorType)
            if (!zone.isOpen) throw HttpError(400, QuoteService.QuoteErrorType.ZONE_CLOSED.errorType)
            Quote(quotes.size + 1L, listOf(PaymentOption(listOf("visa", "mastercard"), body.duration * 2f / 60))).also { quotes += it to body }
        }
        server.route("GET", "quotes/{id}") { request ->
            quotes.firstOrNull { it.first.id.toString() == request.params[0] }?.first ?: throw HttpError(404, QuoteService.QuoteErrorType.NOT_FOUND.errorType)
        }
    }
}
