/*
 * Keeps the home page's state in one immutable ViewState. It is replaced as a whole through
 * update, which copies the current state with a change and publishes it. Loads from repositories
 * and Retrofit come back as LiveData or callbacks. The private onResult helper waits for the first
 * answer that is not LOADING, runs once and detaches, so several loads can fill separate fields of
 * the state in any order. fetchSessions sorts sessions into open, EV and parking lists, and
 * requestLorvoTorQuote chains a space or plate lookup with a quote request. A pending zone stays
 * in SharedPreferences as JSON until it is cleared.
 */
package app.lorvotor

import android.content.Context
import android.content.SharedPreferences
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.api.asLiveData
import io.parking.core.data.quote.Quote
import io.parking.core.data.quote.QuoteService
import io.parking.core.data.quote.isWalletOnly
import io.parking.core.data.session.Session
import io.parking.core.data.session.SessionRepository
import io.parking.core.data.session.SessionService
import io.parking.core.data.space.SpaceRepository
import io.parking.core.data.user.User
import io.parking.core.data.user.UserRepository
import io.parking.core.data.vehicle.VehicleRepository
import io.parking.core.data.wallet.WalletInfo
import io.parking.core.data.wallet.WalletService
import io.parking.core.data.zone.Zone
import javax.inject.Inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import settings.Settings
import settings.SettingsRepository

/**
 * The home page's state: the user's sessions sorted by kind, saved quick parks, settings, user and
 * wallets from the back end, and the quote of a quick park parked again.
 */
class HomeViewModel @Inject constructor(
    private val sessionRepository: SessionRepository,
    val settingsRepository: SettingsRepository,
    private val userRepository: UserRepository,
    private val walletService: WalletService,
    private val quoteService: QuoteService,
    private val vehicleRepository: VehicleRepository,
    private val spaceRepository: SpaceRepository,
    private val preferences: SharedPreferences
) : ViewModel() {
    /**
     * Stays null until initialize or the first update sets it.
     */
    private val state = MutableLiveData<ViewState?>()
    val sessionState: LiveData<ViewState?> = state

    /** Ticks every second while observed. */
    val clockTicks: LiveData<Long> = object : LiveData<Long>() {
        private val handler = Handler(Looper.getMainLooper())
        private val tick: Runnable = Runnable {
            // Runs on the main looper, so value may be set directly; each tick schedules the next
            // one second later.
            value = System.currentTimeMillis()
            handler.postDelayed(tick, 1000)
        }

        // The first tick runs immediately, so a new observer gets the time without waiting a
        // second.
        override fun onActive() = tick.run()

        // Removing the pending tick stops the loop, so nothing is posted while the LiveData has no
        // active observer.
        override fun onInactive() = handler.removeCallbacks(tick)
    }

    /**
     * Falls back to an empty ViewState, so updates work even before initialize has run.
     */
    private val current get() = state.value ?: ViewState()

    fun initialize() {
        // Only the first call sets the state, so later calls keep whatever has already been
        // loaded.
        if (state.value == null) state.value = ViewState(settings = settingsRepository.settings)
    }

    /** Loads everything again: settings, user, wallets, saved quick parks and sessions. */
    fun refresh() {
        // A load without data leaves the settings as they were.
        settingsRepository.load().onResult { it.data?.let { settings -> update { copy(settings = settings) } } }
        // If a load returns no data, the previous user is kept, so a failed refresh does not blank
        // the page. The same holds for wallets and saved quick parks below.
        userRepository.load().onResult { update { copy(user = it.data ?: user) } }
        walletService.getWalletInfo().asLiveData().onResult { update { copy(walletInfo = it.data ?: walletInfo) } }
        // The saved-sessions flag goes back to false on any final answer, success or failure.
        update { copy(isSavedSessionsLoading = true) }
        sessionRepository.getSavedSessions().onResult {
            update { copy(isSavedSessionsLoading = false, savedQuickParks = it.data ?: savedQuickParks) }
        }
        fetchSessions()
    }

    /** Loads the sessions, unless a load is under way. */
    fun fetchSessions() {
        // Calls made while a load is running are dropped, so overlapping refreshes do not both
        // write the lists.
        if (current.isLoading) return
        update { copy(isLoading = true) }
        sessionRepository.getSessions().onResult { result ->
            val sessions = result.data
            if (sessions == null) {
                // No data and no error gives RETRY_CALL, while no data with an error gives
                // SESSIONS_UNAVAILABLE.
                update { copy(isLoading = false, resolution = if (result.error == null) ViewState.Resolution.RETRY_CALL else ViewState.Resolution.SESSIONS_UNAVAILABLE) }
                return@onResult
            }
            // Only running sessions are taken out as open or EV. Ended QR-gated and EV sessions
            // fall through into the parking list with ordinary sessions.
            val (open, others) = sessions.partition { it.entryexittype == QR_GATED && isRunning(it) }
            val (ev, parking) = others.partition { it.entryexittype == OCPI_EV && isRunning(it) }
            // distinctBy keeps the first session, in list order, for each triple of zone, space
            // and vehicle. For example, two ended sessions in zone 5 with no space and vehicle 9
            // give one saved entry.
            val past = parking.filter { !isRunning(it) }.distinctBy { Triple(it.zone.id, it.space?.id, it.vehicle?.id) }
            update { copy(isLoading = false, openSessions = open, evSessions = ev, parkingSessions = parking, savedSessions = past) }
        }
    }

    fun setLongSessionWarningDismissed(dismissed: Boolean) = update { copy(isLongSessionWarningDismissed = dismissed) }

    fun setRequiresParkingWarningDismissed(dismissed: Boolean) = update { copy(isRequiresParkingWarningDismissed = dismissed) }

    fun isWalletRequired() = settingsRepository.settings.features.isWalletRequired

    fun isWalletRecommended() = settingsRepository.settings.features.isWalletRecommended

    /** EV charging is paid from a wallet: it needs one. */
    fun isEvChargingSupported() = !current.walletInfo?.wallets.isNullOrEmpty()

    /** The saved sessions in the given zones. */
    fun filterSavedSessions(zoneIds: List<*>) = current.savedSessions.filter { it.zone.id in zoneIds }

    /**
     * Both saving and deleting go through whileLorvoTorLoading, so the isLorvoTorLoading flag
     * covers either call.
     */
    fun saveLorvoTor(body: SessionService.LorvoTorSessionBody): LiveData<Resource<SessionService.QPSavedSessionResponse>> =
        whileLorvoTorLoading(sessionRepository.saveSession(body))

    fun deleteSavedLorvoTor(id: String): LiveData<Resource<SessionService.QPSavedSessionResponse>> =
        whileLorvoTorLoading(sessionRepository.deleteSavedSession(id))

    /** Asks the back end for a quote to park again as [quickPark] did; the state then holds the quote or why there is none. */
    fun requestLorvoTorQuote(quickPark: SessionService.QPSavedSessionResponse) {
        val zone = quickPark.zone
        // The checks run in order: a disabled feature wins over a closed zone. Only an open zone
        // with the feature enabled leads to a lookup and a quote request.
        when {
            !settingsRepository.settings.features.isSavedSessionsEnabled -> update { copy(resolution = ViewState.Resolution.QUICK_PARK_UNAVAILABLE) }
            !zone.isOpen -> update { copy(resolution = ViewState.Resolution.SINGLE_ZONE_CLOSED, zoneNumber = zone.number) }
            else -> spaceOrPlate(quickPark) { spaceOrLpn ->
                quoteService.createQuote(QuoteService.QuoteBody(zone.id, quickPark.parkTime, quickPark.spaceId, quickPark.vehicleId)).enqueue(object : Callback<Quote> {
                    override fun onResponse(call: Call<Quote>, response: Response<Quote>) {
                        val quote = response.body()
                        // Both a success status and a body are needed; a successful response with
                        // no body is handled like a failed quote.
                        if (response.isSuccessful && quote != null) update {
                            copy(
                                quoteId = quote.id, zoneId = zone.id, zoneNumber = zone.number, zoneName = zone.name,
                                spaceOrLpn = spaceOrLpn,
                                isZoneSmsEnabled = zone.settings.smsEnabled, isCommercialZoneSelected = zone.settings.isCommercial,
                                isWalletOnly = quote.isWalletOnly(), resolution = ViewState.Resolution.NONE
                            )
                        } else {
                            // An error body is parsed as a QuoteError so the page can show the
                            // reason; with no body, the error type is null.
                            val error = response.errorBody()?.string()?.let { Gson().fromJson(it, QuoteService.QuoteError::class.java) }
                            update { copy(resolution = ViewState.Resolution.QUOTE_REQUEST, quoteErrorType = error?.errorType) }
                        }
                    }

                    // A call that got no HTTP answer asks for a retry instead of reporting a quote
                    // error.
                    override fun onFailure(call: Call<Quote>, t: Throwable) = update { copy(resolution = ViewState.Resolution.RETRY_CALL) }
                })
            }
        }
    }

    /** The number of [quickPark]'s space, else the plate of its vehicle, for [use]. */
    private fun spaceOrPlate(quickPark: SessionService.QPSavedSessionResponse, use: (String?) -> Unit) = when {
        // A space takes priority over a vehicle, so a quick park with both shows the space number.
        quickPark.spaceId != null -> spaceRepository.space(quickPark.spaceId).onResult { use(it.data?.number) }
        // A failed lookup passes null, and the quote is still requested, just without the label.
        quickPark.vehicleId != null -> vehicleRepository.vehicle(quickPark.vehicleId).onResult { use(it.data?.licensePlateNumber) }
        else -> use(null)
    }

    fun clearQuoteId() = update { copy(quoteId = null) }

    /**
     * The error type is cleared together with the resolution, so a stale quote error does not
     * appear with the next one.
     */
    fun resetResolution() = update { copy(resolution = null, quoteErrorType = null) }

    /** A zone kept for a new session (a link or notification names it); loading puts it in the state. */
    fun hasPendingZone() = preferences.contains(PENDING_ZONE)

    fun loadPendingZone() {
        // The zone is stored as JSON under PENDING_ZONE; a missing key gives null.
        val zone = preferences.getString(PENDING_ZONE, null)?.let { Gson().fromJson(it, Zone::class.java) }
        // Without a stored zone, the page is asked to choose one through ZONE_REQUEST.
        update { if (zone == null) copy(resolution = ViewState.Resolution.ZONE_REQUEST) else copy(zone = zone) }
    }

    fun clearPendingZone() {
        // apply writes in the background, while the state's zone is cleared right away in the same
        // call.
        preferences.edit().remove(PENDING_ZONE).apply()
        update { copy(zone = null) }
    }

    /** How the device finds its place: "gps", "network", or null when it cannot. */
    fun getLocationType(context: Context): String? {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // GPS is checked first, so it wins when both providers are on.
        return listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).firstOrNull { manager.isProviderEnabled(it) }
    }

    /**
     * A session with no end time counts as running, and one whose end time equals now has ended.
     */
    private fun isRunning(session: Session) = session.endTime?.isAfter(clock.AppClock.now()) ?: true

    private fun <T> whileLorvoTorLoading(call: LiveData<Resource<T>>): LiveData<Resource<T>> {
        // The flag is set before the caller can observe, and it is cleared on the call's first
        // final answer, whatever its status.
        update { copy(isLorvoTorLoading = true) }
        call.onResult { update { copy(isLorvoTorLoading = false) } }
        // The same LiveData is returned, so the caller reads the result while this helper tracks
        // loading.
        return call
    }

    private fun update(change: ViewState.() -> ViewState) {
        val next = current.change()
        // setValue is allowed only on the main thread; from any other thread, postValue hands the
        // state over later.
        if (Looper.myLooper() == Looper.getMainLooper()) state.value = next else state.postValue(next)
    }

    /** Calls [onResult] once, with the first answer that is not LOADING. */
    private fun <T> LiveData<Resource<T>>.onResult(onResult: (Resource<T>) -> Unit) = observeForever(object : Observer<Resource<T>> {
        override fun onChanged(value: Resource<T>) {
            if (value.status == Status.LOADING) return
            // Removing itself before calling back makes the callback run once. observeForever is
            // not tied to a lifecycle, so the observer stays attached until this removal.
            removeObserver(this)
            onResult(value)
        }
    })

    /**
     * Every change goes through copy, so fields not named in an update keep their values.
     */
    data class ViewState(
        val settings: Settings? = null,
        val openSessions: List<Session> = emptyList(),
        val evSessions: List<Session> = emptyList(),
        val parkingSessions: List<Session> = emptyList(),
        /** Past parking sessions, one per zone, space and vehicle: what a quick park can be saved from. */
        val savedSessions: List<Session> = emptyList(),
        val savedQuickParks: List<SessionService.QPSavedSessionResponse> = emptyList(),
        /** A quick park is being saved or deleted. */
        val isLorvoTorLoading: Boolean = false,
        val walletInfo: WalletInfo? = null,
        val isLongSessionWarningDismissed: Boolean? = null,
        val isRequiresParkingWarningDismissed: Boolean = false,
        val isLoading: Boolean = false,
        val isSavedSessionsLoading: Boolean = false,
        val user: User? = null,
        val zone: Zone? = null,
        val quoteId: Long? = null,
        val zoneId: Long? = null,
        val zoneNumber: String? = null,
        val zoneName: String? = null,
        val spaceOrLpn: String? = null,
        val isZoneSmsEnabled: Boolean? = null,
        val isCommercialZoneSelected: Boolean? = null,
        val isWalletOnly: Boolean? = null,
        val resolution: Resolution? = null,
        val quoteErrorType: String? = null
    ) {
        /** What the page still has to tell or do after a call. */
        enum class Resolution { NONE, QUOTE_REQUEST, QUICK_PARK_UNAVAILABLE, SESSIONS_UNAVAILABLE, SINGLE_ZONE_CLOSED, ZONE_REQUEST, RETRY_CALL }
    }

    private companion object {
        /**
         * These are compared with Session.entryexittype to tell QR-gated and EV sessions from
         * ordinary parking.
         */
        const val QR_GATED = "qrgated"
        const val OCPI_EV = "ocpi_ev"
        const val PENDING_ZONE = "pending_zone"
    }
}
