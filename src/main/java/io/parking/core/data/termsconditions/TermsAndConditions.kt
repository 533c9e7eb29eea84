/*
 * Holds the terms model, its Retrofit calls and a repository that wraps them in LiveData. The flow
 * is getTerms to list the documents, then accept with the ids the user agreed to.
 */
package io.parking.core.data.termsconditions

import io.parking.core.data.api.asLiveData
import javax.inject.Inject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/** A legal document to accept; [type] is "Terms of Service" or "Privacy Policy", [content] its HTML (null: the app's copy). */
data class TermsAndConditions(val id: Long, val type: String, val content: String?)

interface TermsService {
    @GET("terms")
    fun getTerms(): Call<List<TermsAndConditions>>

    /** Records that the signed-in user accepted the documents [Acceptance.ids]. */
    @POST("terms/accept")
    fun accept(@Body body: Acceptance): Call<Unit>

    data class Acceptance(val ids: List<Long>)
}

class TermsRepository @Inject constructor(private val service: TermsService) {
    fun getTerms() = service.getTerms().asLiveData()

    /**
     * Wraps ids in Acceptance as given; duplicates and an empty list are sent unchanged.
     */
    fun accept(ids: List<Long>) = service.accept(TermsService.Acceptance(ids)).asLiveData()
}
