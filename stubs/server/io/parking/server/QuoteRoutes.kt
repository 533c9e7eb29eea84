// Stands in for the back end's quote service (io.parking.core.data.quote.QuoteService): the quotes it has made.
package io.parking.server

import io.parking.core.data.quote.Quote
import java.util.concurrent.ConcurrentHashMap

class QuoteRoutes(server: StubServer) {
    val quotes = ConcurrentHashMap<Long, Quote>()

    init {
        server.route("GET", "quotes/{id}") { quotes[it.params[0].toLong()] ?: throw HttpError(404, "no quote ${it.params[0]}") }
    }
}
