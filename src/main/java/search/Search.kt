/*
 * Address search against the back end. search builds a query from SearchParams, enqueues a
 * Retrofit call and posts the outcome to the main thread, returning a task that cancels the call.
 * selectSuggestion makes no network call: it turns a suggestion into a SearchResult and stores it
 * at the front of the JSON history in shared preferences.
 */
package search

import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.mapbox.geojson.Point
import common.CountryFilter
import common.ResultCallback
import common.SearchTask
import di.Injector
import history.ParkingRecord
import history.SearchService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import searchresult.SearchResult
import searchresult.Suggestion

/** Settings of the address search. */
class SearchRequest

/**
 * Only the first country filter reaches the query, and a null location sends no coordinates.
 */
data class SearchParams(val location: Point?, val countries: List<CountryFilter>?, val maxResults: Int, val radiusMeters: Int)

data class ResponseInfo(val request: Request) {
    data class Request(val query: String)
}

interface SearchCallback {
    fun onError(exception: Exception)
    fun onResults(suggestion: Suggestion, results: List<SearchResult>, responseInfo: ResponseInfo)
    fun onSuggestions(suggestions: List<Suggestion>, responseInfo: ResponseInfo)
    fun onResult(suggestion: Suggestion, result: SearchResult, responseInfo: ResponseInfo)
}

/** The back end's address search. */
interface AddressService {
    /**
     * Retrofit leaves null query values out of the URL, so a missing location or country simply
     * drops lat, lng or country.
     */
    @GET("addresses")
    fun suggestions(
        @Query("q") query: String,
        @Query("lat") lat: Double?,
        @Query("lng") lng: Double?,
        @Query("country") country: String?,
        @Query("limit") limit: Int,
        @Query("radius") radius: Int,
    ): Call<List<Suggestion>>
}

/** Address search: suggestions for a query; selecting one gives its result and keeps it in the search history. */
class SearchUseCase private constructor(private val service: AddressService) {
    /** The callback's thread. */
    private val main = Handler(Looper.getMainLooper())

    fun search(query: String, params: SearchParams, callback: SearchCallback): SearchTask? {
        val info = ResponseInfo(ResponseInfo.Request(query))
        val call = service.suggestions(
            query, params.location?.latitude(), params.location?.longitude(), params.countries?.firstOrNull()?.code,
            params.maxResults, params.radiusMeters,
        )
        call.enqueue(object : Callback<List<Suggestion>> {
            // A response without a body, such as an HTTP error, is reported as an error carrying
            // the status message. post returns a Boolean, so .let {} turns the result into the
            // Unit the override needs.
            override fun onResponse(call: Call<List<Suggestion>>, response: Response<List<Suggestion>>) = main.post {
                val body = response.body()
                if (body != null) callback.onSuggestions(body, info) else callback.onError(Exception(response.message()))
            }.let {}

            override fun onFailure(call: Call<List<Suggestion>>, t: Throwable) = main.post {
                // A cancelled call also fails; this check keeps a cancellation from reaching the
                // callback as an error.
                if (!call.isCanceled) callback.onError(Exception(t))
            }.let {}
        })
        return SearchTask { call.cancel() }
    }

    fun selectSuggestion(suggestion: Suggestion, callback: SearchCallback) {
        val result = SearchResult(suggestion.name, suggestion.address, Point.fromLngLat(suggestion.lng, suggestion.lat))
        // The record is saved with the suggestion's id, so choosing the same suggestion again
        // moves it to the front instead of adding a copy.
        SearchServiceProvider.instance().create().add(ParkingRecord(suggestion.id, suggestion.name, suggestion.address, suggestion.lat, suggestion.lng))
        // The query echoed back is the suggestion's name.
        callback.onResult(suggestion, result, ResponseInfo(ResponseInfo.Request(suggestion.name)))
    }

    companion object {
        fun create(request: SearchRequest) = SearchUseCase(Injector.get(AddressService::class.java))
    }
}

/** The search history, newest first, kept in the app's preferences. */
class SearchServiceProvider private constructor() {
    /**
     * Each call builds a new service over the injected preferences. They all use one key, so they
     * all see the same history.
     */
    fun create(): HistoryService = HistoryService(Injector.get(SharedPreferences::class.java))

    class HistoryService(private val preferences: SharedPreferences) : SearchService {
        private val gson = Gson()

        // A missing entry reads as "[]", which gives an empty list.
        private fun records() = gson.fromJson(preferences.getString(KEY, "[]"), Array<ParkingRecord>::class.java).toList()

        // Puts the record first, drops any older entry with the same id and keeps MAX entries.
        // Adding b to [a, b, c] gives [b, a, c]; an eleventh distinct record pushes out the
        // oldest.
        internal fun add(record: ParkingRecord) = preferences.edit()
            .putString(KEY, gson.toJson((listOf(record) + records().filter { it.id != record.id }).take(MAX))).apply()

        // Answers before loadResults returns.
        override fun loadResults(callback: ResultCallback<List<ParkingRecord>>) = callback.onComplete(records())
    }

    companion object {
        private const val KEY = "search_history"
        private const val MAX = 10
        private val provider = SearchServiceProvider()
        fun instance() = provider
    }
}
