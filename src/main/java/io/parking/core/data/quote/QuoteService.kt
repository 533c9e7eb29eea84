/*
 * Retrofit endpoints that create and fetch quotes. A request body carries the duration in minutes
 * and whichever of zone, space, vehicle and session apply. A refusal comes back as a JSON body
 * whose message field holds one of the reason codes in QuoteErrorType, each paired with the string
 * resource shown to the user.
 */
package io.parking.core.data.quote

import com.google.gson.annotations.SerializedName
import io.parking.core.R
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface QuoteService {
    /** A quote for parking [QuoteBody.duration] minutes; refused with a [QuoteError] body. */
    @POST("quotes")
    fun createQuote(@Body body: QuoteBody): Call<Quote>

    /**
     * Reads a stored quote by id; QuoteRepository.getQuote keeps only its body.
     */
    @GET("quotes/{id}")
    fun getQuote(@Path("id") id: Long): Call<Quote>

    /** [sessionId]: a quote to extend that session; [rateCreatedAt]: the rate the duration was picked on. */
    data class QuoteBody(
        val zoneId: Long?, val duration: Long, val spaceId: Long? = null, val vehicleId: Long? = null,
        val sessionId: Long? = null, val rateCreatedAt: String? = null,
    )

    /** A refusal: its message is a [QuoteErrorType.errorType]. */
    data class QuoteError(@SerializedName("message") val errorType: String? = null)

    /** The back end's reasons for refusing a quote, with the message shown for each. */
    enum class QuoteErrorType(val errorType: String, val errorString: Int) {
        // To find the entry for a refusal, compare its message with errorType: "zone_closed"
        // belongs to ZONE_CLOSED, which is shown as R.string.quote_error_zone_closed.
        INVALID_SESSION("invalid_session", R.string.quote_error_invalid_session),
        INVALID_VEHICLE("invalid_vehicle", R.string.quote_error_invalid_vehicle),
        BAD_REQUEST("bad_request", R.string.quote_error_bad_request),
        ZONE_CLOSED("zone_closed", R.string.quote_error_zone_closed),
        SESSION_NOT_FOUND("session_not_found", R.string.quote_error_session_not_found),
        ZONE_NOT_VEHICLE_BASED("zone_not_vehicle_based", R.string.quote_error_zone_not_vehicle_based),
        VALIDATION_NOT_ENABLED("validation_not_enabled", R.string.quote_error_validation_not_enabled),
        VALIDATION_CODE_REUSE("validation_code_reuse", R.string.quote_error_validation_code_reuse),
        NOT_FOUND("not_found", R.string.quote_error_not_found),
        INVALID_VALIDATION_CODE("invalid_validation_code", R.string.quote_error_invalid_validation_code),
        USER_VALIDATION_CODE_REUSE("user_validation_code_reuse", R.string.quote_error_user_validation_code_reuse),
        ARGUMENT_MISSING("argument_missing", R.string.quote_error_argument_missing),
        REQUEST_TIMED_OUT("request_timed_out", R.string.quote_error_request_timed_out)
    }
}
