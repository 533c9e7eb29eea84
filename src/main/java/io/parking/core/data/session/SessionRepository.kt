/*
 * Loads, starts, updates and stops parking sessions, and caches the list from the last successful
 * load. Only getSessions writes the cache, and only while its result is observed, because the
 * mapping runs on delivery. getSessionStatus and getSessionExpiringFirst read the cache, so before
 * such a load they see an empty list or nothing at all. getSessionExpiringFirst recomputes only
 * when the cache changes: a session from 10:00 to 10:45 gives 2700 s / 60 = 45 minutes and passes
 * a limit of 60, while one of exactly 60 minutes does not.
 */
package io.parking.core.data.session

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import clock.AppClock
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.api.asLiveData
import javax.inject.Inject
import payment.PaymentMethod

class SessionRepository @Inject constructor(private val sessionService: SessionService) {
    /** The sessions of the last successful load. */
    private val sessions = MutableLiveData<List<Session>>()

    /** The user's sessions, always from the back end. */
    val allNotCached get() = sessionService.getSessions().asLiveData()

    /**
     * Sends the quote to the session's update endpoint; the answer is the updated session.
     */
    fun updateSession(sessionId: Long, quoteId: Long): LiveData<Resource<Session>> =
        sessionService.updateSession(sessionId, SessionService.UpdateSessionBody(quoteId)).asLiveData()

    fun getSessions(): LiveData<Resource<List<Session>>> = Transformations.map(sessionService.getSessions().asLiveData()) {
        // A successful load with null data stores an empty list; an error leaves the cache as it
        // was.
        if (it.status == Status.SUCCESS) sessions.value = it.data.orEmpty()
        it
    }

    /** Whether a session of the last load is running, or open (gated parking, EV charging) with no end yet. */
    fun getSessionStatus() = sessions.value.orEmpty().let { list ->
        SessionStatus(list.any { it.endTime?.isAfter(AppClock.now()) == true }, list.any { it.entryexittype != null && it.endTime == null })
    }

    /**
     * Always a fresh request; the cache is neither read nor written.
     */
    operator fun get(id: Long): LiveData<Resource<Session>> = sessionService.getSession(id).asLiveData()

    /**
     * Of the loaded sessions that still run (when [active]) and were bought for less than
     * [maxDurationMinutes], the one that ends first; null when there is none.
     */
    fun getSessionExpiringFirst(active: Boolean, maxDurationMinutes: Long): LiveData<Session?> = Transformations.map(sessions) { list ->
        list.filter { session ->
            val end = session.endTime ?: return@filter false
            (!active || end.isAfter(AppClock.now())) && (end.toEpochSecond() - session.startTime.toEpochSecond()) / 60 < maxDurationMinutes
        }.minByOrNull { it.endTime!! }
    }

    fun stopSession(id: Long) = sessionService.stopSession(id).asLiveData()

    fun exportReceipt(id: Long) = sessionService.exportReceipt(id).asLiveData()

    fun validateSession(id: Long, code: String) = sessionService.validateSession(id, SessionService.ValidationBody(code)).asLiveData()

    fun getOpenSession(platformSessionId: String) = sessionService.getOpenSession(platformSessionId).asLiveData()

    fun getSavedSessions() = sessionService.getSavedSessions().asLiveData()

    fun saveSession(body: SessionService.LorvoTorSessionBody) = sessionService.saveSession(body).asLiveData()

    fun deleteSavedSession(id: String) = sessionService.deleteSavedSession(id).asLiveData()

    /**
     * The payment method is sent as its type's name in lower case, together with its id.
     */
    fun startSession(quoteId: Long, method: PaymentMethod): LiveData<Resource<Session>> =
        sessionService.startSession(SessionService.StartSessionBody(quoteId, method.getType().name.lowercase(), method.paymentMethodId)).asLiveData()
}
