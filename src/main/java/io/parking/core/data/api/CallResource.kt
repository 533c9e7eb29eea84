/*
 * The suspending counterpart of asLiveData: it awaits the call and turns a thrown exception into
 * an ERROR Resource, so failures arrive as values.
 */
package io.parking.core.data.api

import io.parking.core.data.ApiError
import io.parking.core.data.Resource
import retrofit2.Call
import retrofit2.awaitResponse

/** Runs the call in a coroutine: SUCCESS with the body, or ERROR (with the HTTP code if there was a response). */
suspend fun <T> Call<T>.asResource(): Resource<T> = try {
    val response = awaitResponse()
    if (response.isSuccessful) Resource.success(response.body())
    else Resource.error(response.message(), null, ApiError(response.code(), response.message()))
} catch (e: Exception) {
    // With no response there is no ApiError; the exception's message, which may be null, becomes
    // the message.
    Resource.error(e.message, null, null)
}
