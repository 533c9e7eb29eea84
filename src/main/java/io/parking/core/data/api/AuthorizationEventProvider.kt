/*
 * A stream of authorisation events: post pushes an event to whoever is subscribed at that moment,
 * and nothing is replayed later.
 */
package io.parking.core.data.api

import io.reactivex.Flowable
import io.reactivex.processors.PublishProcessor
import javax.inject.Inject

/** Tells of the back end's authorisation answers; the API client posts an UNAUTHORIZED on every 401. */
class AuthorizationEventProvider @Inject constructor() {
    private val events = PublishProcessor.create<Event>()

    /**
     * With no subscriber the event is lost.
     */
    fun post(event: Event) = events.onNext(event)

    fun toFlowable(): Flowable<Event> = events

    enum class Event { UNAUTHORIZED }
}
