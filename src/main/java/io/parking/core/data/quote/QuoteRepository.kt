/*
 * Fetches quotes and asks the back end to price parking time, returning LiveData. requestQuote
 * keeps the full Resource so callers can read the error, while getQuote keeps only the quote.
 */
package io.parking.core.data.quote

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.api.asLiveData
import io.parking.core.data.session.SessionRepository
import javax.inject.Inject

class QuoteRepository @Inject constructor(val sessionRepository: SessionRepository, private val quoteService: QuoteService) {
    /** The quote once loaded; null when it could not be. */
    fun getQuote(id: Long): LiveData<Quote?> = MediatorLiveData<Quote?>().apply {
        // The request starts at once, and an ERROR leaves the value null; the mediator hears its
        // source only while the mediator itself is observed.
        addSource(quoteService.getQuote(id).asLiveData()) { if (it.status != Status.LOADING) value = it.data }
    }

    /** A quote for [duration] minutes in the zone (on the space, for the vehicle), or to extend [sessionId]. */
    fun requestQuote(rateCreatedAt: String?, duration: Long, zoneId: Long?, spaceId: Long?, vehicleId: Long?, sessionId: Long?): LiveData<Resource<Quote>> =
        quoteService.createQuote(QuoteService.QuoteBody(zoneId, duration, spaceId, vehicleId, sessionId, rateCreatedAt)).asLiveData()
}
