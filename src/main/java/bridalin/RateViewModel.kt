/*
 * Keeps the parking choices for one session (session id, rate, duration, fee and selected
 * shortcut) as LiveData that screens observe, and hands loads off to the rate, quote, session and
 * settings repositories. Setters post values, and loadQuote then reads the current rate and
 * duration to build a quote request, so a quote can only follow once both have been delivered.
 */
package bridalin

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import settings.Preferences
import settings.SettingsRepository
import io.parking.core.data.AbsentLiveData
import io.parking.core.data.Resource
import io.parking.core.data.quote.Quote
import io.parking.core.data.quote.QuoteRepository
import io.parking.core.data.rate.Rate
import io.parking.core.data.rate.RateRepository
import io.parking.core.data.session.Session
import io.parking.core.data.session.SessionRepository
import javax.inject.Inject
import ratesource.RateSource

class RateViewModel @Inject constructor(
    private val rateRepository: RateRepository,
    private val quoteRepository: QuoteRepository,
    private val sessionRepository: SessionRepository,
    private val settingsRepository: SettingsRepository,
    private val preferences: Preferences
) : ViewModel() {
    private var quote: Quote? = null

    val duration = MutableLiveData<Long>()
    val parkingFee = MutableLiveData<Float>()
    val rate = MutableLiveData<Resource<Rate>>()
    val sessionId = MutableLiveData<Long>()
    /**
     * Queries the session repository again each time a new id is posted, and keeps only the data
     * part of each resource.
     */
    val session: LiveData<Session?> = sessionId.switchMap { id -> sessionRepository[id].map { it.data } }
    private val shortcut = MutableLiveData<Rate.Shortcut>()

    private var displayName: String? = null
    private var rateSourceDetails: String? = null

    fun getDisplayName(context: Context): String {
        val defaultName = preferences.defaultDisplayName(context)
        // A null or empty name falls back to the default, which is looked up on every call even
        // when it is not used.
        return if (displayName.isNullOrEmpty()) defaultName else displayName!!
    }

    fun loadLegacyRate(id: Long): LiveData<Resource<Rate>> =
        rateRepository.getLegacyRateForSession(id).map { it }

    fun loadRate(id: Long): LiveData<Resource<Rate>> =
        rateRepository.getRateForSession(id).map { it }

    fun loadSettings() = settingsRepository.load(true)

    fun loadLegacyRateSource(): LiveData<Resource<RateSource>> = rateRepository.getLegacyRateSource()

    fun setRateSourceDetails(details: String?) {
        rateSourceDetails = details
    }

    // Requests a quote only when both a rate and a duration are known.
    fun loadQuote(): LiveData<Resource<Quote>> = rate.value?.data?.let { rate ->
        val id = sessionId.value
        // Values are read at the moment of the call, and the setters use postValue, so a value set
        // just before this call may not have arrived yet. A missing session id is passed on as
        // null.
        duration.value?.let { duration ->
            quoteRepository.requestQuote(rate.createdAt, duration, null, null, null, id).map { it }
        }
    } ?: AbsentLiveData.create()

    fun selectShortcut(shortcut: Rate.Shortcut) {
        this.shortcut.postValue(shortcut)
        // A shortcut without a duration posts null here, so a later loadQuote returns
        // AbsentLiveData.
        duration.postValue(shortcut.duration?.toLong())
        parkingFee.postValue(shortcut.parkingFee)
    }

    fun setDuration(minutes: Long) = duration.postValue(minutes)

    fun setParkingFee(fee: Float?) = parkingFee.postValue(fee)

    fun setDisplayName(value: String?) {
        displayName = value
    }

    fun setRate(newRate: Resource<Rate>) = rate.postValue(newRate)

    fun setSessionId(value: Long) = sessionId.postValue(value)

    fun setQuote(value: Quote? = null) {
        quote = value
    }
}
