package io.parking.core.data.session

import androidx.lifecycle.LiveData
import io.parking.core.data.Resource
import io.parking.core.data.api.asLiveData
import javax.inject.Inject
import payment.PaymentMethod

class SessionRepository @Inject constructor(private val sessionService: SessionService) {
    /** The user's sessions, always from the back end. */
    val allNotCached get() = sessionService.getSessions().asLiveData()

    fun updateSession(sessionId: Long, quoteId: Long): LiveData<Resource<Session>> =
        sessionService.updateSession(sessionId, SessionService.UpdateSessionBody(quoteId)).asLiveData()

    fun startSession(quoteId: Long, method: PaymentMethod): LiveData<Resource<Session>> =
        sessionService.startSession(SessionService.StartSessionBody(quoteId, method.getType().name.lowercase(), method.paymentMethodId)).asLiveData()
}
