package io.parking.core.data.quote

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import io.parking.core.data.Status
import io.parking.core.data.api.asLiveData
import io.parking.core.data.session.SessionRepository
import javax.inject.Inject

class QuoteRepository @Inject constructor(val sessionRepository: SessionRepository, private val quoteService: QuoteService) {
    /** The quote once loaded; null when it could not be. */
    fun getQuote(id: Long): LiveData<Quote?> = MediatorLiveData<Quote?>().apply {
        addSource(quoteService.getQuote(id).asLiveData()) { if (it.status != Status.LOADING) value = it.data }
    }
}
