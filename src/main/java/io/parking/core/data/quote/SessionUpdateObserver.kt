/*
 * Turns quote results into session results on the mediator. On success it updates the session with
 * the quote id and adds the returned LiveData as a source posted through MediatorPoster. Loading
 * and error are forwarded without data, and null input is ignored.
 */
package io.parking.core.data.quote

import androidx.lifecycle.MediatorLiveData
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.session.Session

internal class SessionUpdateObserver(
    private val mediator: MediatorLiveData<Resource<Session>>,
    private val repository: QuoteRepository,
    val sessionId: Long
) : (Resource<Quote>?) -> Unit {
    override fun invoke(resource: Resource<Quote>?) {
        if (resource == null) {
            return
        }

        when (resource.status) {
            Status.SUCCESS -> {
                // A success without data or an id posts nothing, so the mediator keeps its last
                // value.
                resource.data?.id?.let {
                    val update = repository.sessionRepository.updateSession(sessionId, it)
                    mediator.addSource(update, ObserverAdapter(MediatorPoster(mediator)))
                }
            }
            Status.LOADING -> {
                mediator.postValue(Resource(Status.LOADING))
            }
            Status.ERROR -> {
                mediator.postValue(Resource.error(resource.message, null, resource.error))
            }
        }

    }
}
