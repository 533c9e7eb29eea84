/*
 * Contracts for an address search: a country filter, a callback for a result or an error, and a
 * handle to cancel the search.
 */
package common

/** Limits an address search to one country (ISO 3166 alpha-2 code). */
data class CountryFilter(val code: String?)

interface ResultCallback<T> {
    fun onComplete(result: T)
    fun onError(e: Exception)
}

/** A search under way. */
fun interface SearchTask {
    fun cancel()
}
