/*
 * Turns a Retrofit call into LiveData holding its Resource, and starts the request as soon as
 * asLiveData is called rather than when it is observed.
 */
package io.parking.core.data.api

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.parking.core.data.ApiError
import io.parking.core.data.Resource
import io.parking.core.data.Status
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Runs the call asynchronously: LOADING first, then SUCCESS with the body, or ERROR (with the HTTP code if there was a response). */
fun <T> Call<T>.asLiveData(): LiveData<Resource<T>> {
    // The LOADING value is set before the request is queued, so every observer sees it ahead of
    // the answer.
    val result = MutableLiveData<Resource<T>>(Resource(Status.LOADING))
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) = result.postValue(
            if (response.isSuccessful) Resource.success(response.body())
            else Resource.error(response.message(), null, ApiError(response.code(), response.message()))
        )

        // Network or conversion failures carry no ApiError, which tells them apart from HTTP
        // errors.
        override fun onFailure(call: Call<T>, t: Throwable) = result.postValue(Resource.error(t.message, null, null))
    })
    return result
}
