/*
 * Wraps an API answer as a status plus its data, message and HTTP error; LOADING values have no
 * factory and are built with the constructor.
 */
package io.parking.core.data

enum class Status { SUCCESS, ERROR, LOADING }

/** An HTTP error: the status code and its message. */
data class ApiError(val code: Int, val message: String?)

data class Resource<out T>(val status: Status, val data: T? = null, val message: String? = null, val error: ApiError? = null) {
    companion object {
        fun <T> success(data: T?) = Resource(Status.SUCCESS, data)
        fun <T> error(msg: String?, data: T?, error: ApiError?) = Resource(Status.ERROR, data, msg, error)
    }
}
