/*
 * Function object that forwards each session resource to the mediator through postValue, which may
 * be called from any thread.
 */
package io.parking.core.data.quote

import androidx.lifecycle.MediatorLiveData
import io.parking.core.data.Resource
import io.parking.core.data.session.Session

internal class MediatorPoster(val mediator: MediatorLiveData<Resource<Session>>): (Resource<Session>?) -> Unit {
    override fun invoke(resource: Resource<Session>?) {
        mediator.postValue(resource)
    }
}
