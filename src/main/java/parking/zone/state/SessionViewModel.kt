/*
 * The view model of the create-session flow. Most calls dispatch a loading action, start a
 * repository request through load, then dispatch the result or an error action. dispatch runs the
 * reducer and stores the new FlowState, adding whether the step changed and whether the zone is a
 * charging location. Later calls read ids chosen earlier from current, so the order zone, then
 * space or vehicle, then rates, then quote is needed. submitSpaceNumber and fetchRates throw
 * without a zone. The rate hint counter lives in SharedPreferences, apart from the flow state.
 */
package parking.zone.state

import android.content.Context
import android.content.SharedPreferences
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import app.session.ui.isEvseLocation
import com.mapbox.geojson.Point
import io.parking.core.R
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.quote.Quote
import io.parking.core.data.quote.QuoteRepository
import io.parking.core.data.rate.Rate
import io.parking.core.data.rate.RateRepository
import io.parking.core.data.session.Session
import io.parking.core.data.space.Space
import io.parking.core.data.space.SpaceRepository
import io.parking.core.data.vehicle.Vehicle
import io.parking.core.data.vehicle.VehicleRepository
import io.parking.core.data.zone.Zone
import io.parking.core.data.zone.ZoneRepository
import io.parking.core.mvi.Action
import javax.inject.Inject
import model.SessionData
import parking.zone.state.ZoneReducer.Companion.ActionCheckSpaceAvailabilityLoaded
import parking.zone.state.ZoneReducer.Companion.ActionCheckSpaceAvailabilityLoading
import parking.zone.state.ZoneReducer.Companion.ActionCheckZoneAvailabilityLoaded
import parking.zone.state.ZoneReducer.Companion.ActionCheckZoneAvailabilityLoading
import parking.zone.state.ZoneReducer.Companion.ActionError
import parking.zone.state.ZoneReducer.Companion.ActionEvZonesOnly
import parking.zone.state.ZoneReducer.Companion.ActionFetchQuoteLoaded
import parking.zone.state.ZoneReducer.Companion.ActionFetchQuoteLoading
import parking.zone.state.ZoneReducer.Companion.ActionFetchRatesLoaded
import parking.zone.state.ZoneReducer.Companion.ActionFetchRatesLoading
import parking.zone.state.ZoneReducer.Companion.ActionFetchSpacesLoaded
import parking.zone.state.ZoneReducer.Companion.ActionFetchSpacesLoading
import parking.zone.state.ZoneReducer.Companion.ActionFetchUserEnteredSpaceLoaded
import parking.zone.state.ZoneReducer.Companion.ActionFetchUserEnteredSpaceLoading
import parking.zone.state.ZoneReducer.Companion.ActionFetchUserEnteredZoneLoaded
import parking.zone.state.ZoneReducer.Companion.ActionFetchVehicleLoaded
import parking.zone.state.ZoneReducer.Companion.ActionFetchVehicleLoading
import parking.zone.state.ZoneReducer.Companion.ActionFetchVehiclesLoaded
import parking.zone.state.ZoneReducer.Companion.ActionFetchVehiclesLoading
import parking.zone.state.ZoneReducer.Companion.ActionLocationLoaded
import parking.zone.state.ZoneReducer.Companion.ActionLocationPermissionUpdated
import parking.zone.state.ZoneReducer.Companion.ActionNearbyZonesLoaded
import parking.zone.state.ZoneReducer.Companion.ActionRecentZonesLoaded
import parking.zone.state.ZoneReducer.Companion.ActionRecentZonesLoading
import parking.zone.state.ZoneReducer.Companion.ActionUserPickedSpace
import parking.zone.state.ZoneReducer.Companion.ActionUserPickedVehicle
import parking.zone.state.ZoneReducer.Companion.ActionUserPickedZone
import parking.zone.state.ZoneReducer.Companion.ActionUserPickedZoneByIdLoaded
import parking.zone.state.ZoneReducer.Companion.ActionUserPickedZoneByIdLoading
import parking.zone.state.ZoneReducer.Companion.ActionUserRequestedQuote
import parking.zone.state.ZoneReducer.Companion.ActionUserSelectedZoneFromFindParking
import parking.zone.state.ZoneReducer.Companion.ErrorActionWrapper
import settings.SettingsRepository

/**
 * The create-session flow: each call runs its request and dispatches what it gives to [ZoneReducer];
 * [state] is the flow's current step and data. One flow at a time: a screen that starts following it
 * (no other observer) starts it over ([setEvOnly]).
 */
class SessionViewModel @Inject constructor(
    private val preferences: SharedPreferences,
    private val zones: ZoneRepository,
    private val spaces: SpaceRepository,
    private val vehicles: VehicleRepository,
    private val rates: RateRepository,
    private val quotes: QuoteRepository,
    private val settings: SettingsRepository,
) : ViewModel() {
    /**
     * One reducer serves the view model's whole life and receives every action.
     */
    private val reducer = ZoneReducer()
    /**
     * Empty until the first dispatch; current stands in a default FlowState until then.
     */
    private val flow = MutableLiveData<FlowState>()
    val state: LiveData<FlowState> = flow
    /**
     * Never null: before any dispatch it is a new default state at LOAD_ZONE_CONFIGURATION, built
     * again on each read.
     */
    private val current get() = flow.value ?: FlowState()

    /** The minutes of parking picked on the rate scene. */
    var duration = 0L

    /** A zone fixed for the flow (scanned) is shown as such, not offered as a choice. */
    val isSingleZone get() = current.isSingleZone

    /**
     * Each new state says whether its step is new ([FlowState.isEntryStage]): its scene is then entered; and whether
     * its zone is a charging location ([FlowState.isEvseLocation]).
     */
    fun dispatch(action: Action<*>) {
        // The old state is kept before reducing, so the step comparison sees the step as it was
        // before this action.
        val old = current
        // Example: a state at FETCH_SPACES reduced to ENTER_SPACE gets isEntryStage true; a next
        // action that stays at ENTER_SPACE sets it back to false. Must run on the main thread,
        // since it sets LiveData.value.
        flow.value = reducer.reduce(old, action).let { it.copy(isEntryStage = it.step != old.step, isEvseLocation = it.zone?.isEvseLocation == true) }
    }

    fun setEvOnly(evOnly: Boolean) {
        // Once anything observes state the call does nothing, so the EV-only flag cannot change in
        // a flow already under way; it must be called before the screen starts observing.
        if (!flow.hasObservers()) dispatch(ActionEvZonesOnly(evOnly))
    }

    /**
     * Settings, then [preset] (a zone chosen elsewhere; in an EV-only flow it is checked like a picked zone, which
     * leads a charging location to its chargers) or the zones near [location] and the recent ones to choose from.
     */
    fun loadZoneConfiguration(preset: Zone?, location: Location?) {
        // The recent list is marked as loading before anything else is asked for.
        dispatch(ActionRecentZonesLoading(null))
        // Settings arrive later and are dispatched only when their data is non-null; a failed load
        // dispatches nothing, since no onError is passed.
        load(settings.load(false)) { data -> data?.let { dispatch(ZoneReducer.Companion.ActionAppSettingsLoaded(it)) } }
        // A preset ends the method here: no location, nearby or recent loads follow, and the
        // settings load above still runs.
        if (preset != null) return dispatch(if (current.evZonesOnly) ActionUserPickedZone(preset) else ActionUserSelectedZoneFromFindParking(preset))
        // The location is dispatched even when null, so locationEnabled tells whether one was
        // given.
        dispatch(ActionLocationLoaded(location))
        // A failed recent load still dispatches an empty list, so the recent list leaves its
        // loading state either way.
        val recent = { load(zones.recent(), { dispatch(ActionRecentZonesLoaded(emptyList())) }) { dispatch(ActionRecentZonesLoaded(it.orEmpty())) } }
        // Nearby zones come first, within NEARBY_RADIUS of the location, and Point takes longitude
        // before latitude. If the nearby call fails, recent zones are still loaded, only without a
        // nearby dispatch.
        if (location == null) recent() else load(zones.nearby(Point.fromLngLat(location.longitude, location.latitude), NEARBY_RADIUS), { recent() }) {
            dispatch(ActionNearbyZonesLoaded(it.orEmpty()))
            // Recent zones are asked for only after nearby ones arrive, so their two dispatches
            // always come in this order.
            recent()
        }
    }

    /**
     * Only the permission result is dispatched here; nothing is reloaded.
     */
    fun retryLocation(granted: Boolean) = dispatch(ActionLocationPermissionUpdated(granted))

    fun submitZone(number: String) {
        // No loading action is dispatched first. A failed search becomes a ZONE_NOT_FOUND error
        // with the response's code and message.
        load(zones.search(number), { error(FlowState.FlowError.ZONE_NOT_FOUND, it) }) { dispatch(ActionFetchUserEnteredZoneLoaded(it)) }
    }

    fun selectZone(zone: Pair<Long, String?>) {
        dispatch(ActionUserPickedZoneByIdLoading(null))
        // A failed lookup dispatches a loaded action with null instead of an error, and the
        // reducer is left to handle it; only the pair's first value, the id, is sent.
        load(zones.zone(zone.first), { dispatch(ActionUserPickedZoneByIdLoaded(null)) }) { dispatch(ActionUserPickedZoneByIdLoaded(it)) }
    }

    fun checkZone(zone: Zone) {
        dispatch(ActionCheckZoneAvailabilityLoading(null))
        // The zone is fetched again by its id to check availability; a failure becomes
        // ZONE_AVAILABILITY_CHECK_FAILED.
        load(zones.zone(zone.id), { error(FlowState.FlowError.ZONE_AVAILABILITY_CHECK_FAILED, it) }) { dispatch(ActionCheckZoneAvailabilityLoaded(it)) }
    }

    fun fetchSpaces(zone: Zone) {
        dispatch(ActionFetchSpacesLoading(null))
        // Loads the spaces of the zone passed in, which need not be current.zone.
        load(spaces.spaces(zone.id), { error(FlowState.FlowError.FETCH_SPACES_FAILED, it) }) { dispatch(ActionFetchSpacesLoaded(it)) }
    }

    fun submitSpaceNumber(number: String) {
        dispatch(ActionFetchUserEnteredSpaceLoading(null))
        // Needs a zone already in the state, or the call throws before any request. A failed
        // search dispatches null, the same as a miss.
        load(spaces.find(current.zone!!.id, number), { dispatch(ActionFetchUserEnteredSpaceLoaded(null)) }) { dispatch(ActionFetchUserEnteredSpaceLoaded(it)) }
    }

    fun selectSpace(space: Space) = dispatch(ActionUserPickedSpace(space))

    fun clearSpace() {
        // Skips the reducer: only the space is cleared, and isEntryStage is forced false so no
        // scene is entered again; the step and isEvseLocation stay as they were.
        flow.value = current.copy(space = null, isEntryStage = false)
    }

    fun checkSpace(space: Space) {
        dispatch(ActionCheckSpaceAvailabilityLoading(null))
        // The space is fetched again by its id to check availability; a failure becomes
        // SPACE_AVAILABILITY_CHECK_FAILED.
        load(spaces.space(space.id), { error(FlowState.FlowError.SPACE_AVAILABILITY_CHECK_FAILED, it) }) { dispatch(ActionCheckSpaceAvailabilityLoaded(it)) }
    }

    fun fetchVehicles(zone: Zone) {
        dispatch(ActionFetchVehiclesLoading(null))
        // A failure becomes FETCH_VEHICLES_FAILED, the same error setPreloadVehicle uses.
        load(vehicles.vehicles(), { error(FlowState.FlowError.FETCH_VEHICLES_FAILED, it) }) { dispatch(ActionFetchVehiclesLoaded(it)) }
    }

    fun setPreloadVehicle(id: Long) {
        dispatch(ActionFetchVehicleLoading(null))
        // Loads one vehicle by its id, for a flow that starts with a known vehicle.
        load(vehicles.vehicle(id), { error(FlowState.FlowError.FETCH_VEHICLES_FAILED, it) }) { dispatch(ActionFetchVehicleLoaded(it)) }
    }

    fun selectVehicle(vehicle: Vehicle) = dispatch(ActionUserPickedVehicle(vehicle))

    fun fetchRates() = fetchRates(false)

    fun fetchEvRates() = fetchRates(true)

    /**
     * The state is read after the loading dispatch, so it holds any zone, space and vehicle chosen
     * so far. The zone must be set, or this throws; a null space or vehicle is sent as null.
     */
    private fun fetchRates(ev: Boolean) {
        dispatch(ActionFetchRatesLoading(null))
        val state = current
        load(rates.rate(state.zone!!.id, state.space?.id, state.vehicle?.id, ev), { error(FlowState.FlowError.FETCH_RATES_FAILED, it) }) {
            dispatch(ActionFetchRatesLoaded(it))
        }
    }

    /** The duration is picked: a quote for it is wanted. */
    fun requestQuote() = dispatch(ActionUserRequestedQuote(current.zone))

    fun fetchQuote() {
        dispatch(ActionFetchQuoteLoading(null))
        val state = current
        // Uses the loaded rate's createdAt and duration as it is at call time, so the rate scene
        // must set duration first; it starts at 0.
        load(quotes.requestQuote(state.rate?.createdAt, duration, state.zone?.id, state.space?.id, state.vehicle?.id, null), {
            error(FlowState.FlowError.FETCH_QUOTE_FAILED, it)
        }) { dispatch(ActionFetchQuoteLoaded(it)) }
    }

    fun clearError() {
        // Also skips the reducer: only the error and the entry flag are reset, so the current step
        // is not entered again.
        flow.value = current.copy(flowError = FlowState.FlowError.NONE, isEntryStage = false)
    }

    /** What the flow's places are called: zones, or charging stations when only EV zones are wanted. */
    fun locationTypeName(context: Context): String =
        context.getString(if (current.evZonesOnly) R.string.location_type_charger else R.string.location_type_zone)

    /** How many times the rate picker's hint has shown. */
    fun hintLiveData(): LiveData<Long?> = MutableLiveData(preferences.getLong(HINT_SHOWN, 0))

    /** The hint shows the first [HINT_TIMES] times; saying yes counts one more. */
    fun shouldShowHint(shown: Long, isWide: Boolean): Boolean =
        (shown < HINT_TIMES).also { if (it) preferences.edit().putLong(HINT_SHOWN, shown + 1).apply() }

    /**
     * A missing error code becomes 0; the message is the resource's own.
     */
    private fun error(type: FlowState.FlowError, resource: Resource<*>) =
        dispatch(ActionError(ErrorActionWrapper(type, resource.error?.code ?: 0, resource.message)))

    /** Follows [source] to its answer: [onSuccess] with its data, else [onError]. */
    private fun <T> load(source: LiveData<Resource<T>>, onError: (Resource<T>) -> Unit = {}, onSuccess: (T?) -> Unit) =
        source.observeForever(object : Observer<Resource<T>> {
            // Loading emissions are skipped, and the first success or failure is handled once
            // before the observer is removed. observeForever keeps the observer until then,
            // whatever any lifecycle does.
            override fun onChanged(value: Resource<T>) {
                if (value.status == Status.LOADING) return
                source.removeObserver(this)
                if (value.status == Status.SUCCESS) onSuccess(value.data) else onError(value)
            }
        })

    /**
     * A flow's step and data. isEntryStage: the step has just changed (its scene is to be entered);
     * navigatedToPayment: the quote went on to checkout.
     */
    data class FlowState(
        val step: FlowStep = FlowStep.LOAD_ZONE_CONFIGURATION,
        val flowError: FlowError = FlowError.NONE,
        val isEntryStage: Boolean = false,
        val showPaymentDialog: Boolean = false,
        val isProgressVisible: Boolean = false,
        val nearbyZones: List<Zone>? = null,
        val recentZones: List<Zone>? = null,
        val multiZones: List<Zone>? = null,
        val unavailableZoneError: Boolean = false,
        val guard: Boolean = false,
        val appSettings: SessionData? = null,
        val zone: Zone? = null,
        val isSingleZone: Boolean = false,
        val isZoneAvailable: Boolean = false,
        val isZoneByIdLoading: Boolean = false,
        val isEvseLocation: Boolean = false,
        val nextSpacePageLoaded: Boolean = false,
        val gotPage: Boolean = false,
        val spaces: List<Space>? = null,
        val showSpaces: Boolean = false,
        val skipSpaceAvailabilityCheck: Boolean = false,
        val space: Space? = null,
        val quoteError: String? = null,
        val isSpaceAvailable: Boolean = false,
        val showRates: Boolean = false,
        val vehicles: List<Vehicle>? = null,
        val showVehicles: Boolean = false,
        val vehicle: Vehicle? = null,
        val location: Location? = null,
        val rate: Rate? = null,
        val navigatedToPayment: Boolean = false,
        val showQuote: Boolean = false,
        val quote: Quote? = null,
        val evZonesOnly: Boolean = false,
        val terminalError: Boolean = false,
        val zoneClosed: Boolean = false,
        val retryState: Int = 0,
        val session: Session? = null,
        val webToken: WebToken? = null,
    ) {
        // True once any spaces list has arrived, even an empty one.
        val isLoaded get() = spaces != null
        val locationEnabled get() = location != null
        val isQuoteValid get() = quote != null

        /** The chosen space lets one park free. */
        val isFreeSession get() = space?.notifications?.firstOrNull()?.freeParkingAllowed == true

        /** A zone is still chosen. */
        fun isDisplayed() = zone != null

        // The kinds of error the flow can carry; NONE is the cleared state that clearError
        // restores.
        enum class FlowError {
            NONE, ZONE_IS_CLOSED, ZONE_NOT_FOUND, SPACE_NOT_FOUND, SPACE_CLOSED, FETCH_RATES_FAILED, FETCH_QUOTE_FAILED,
            RETRY_FIRST, RETRY_SECOND, RETURN_HOME, FREE_PARKING_COMMUNICATION, SINGLE_ZONE_NOT_FOUND,
            ZONE_AVAILABILITY_CHECK_FAILED, SPACE_AVAILABILITY_CHECK_FAILED, FETCH_VEHICLES_FAILED, FETCH_SPACES_FAILED
        }
    }

    /** A web session's token: the shortcut sources it does not offer. */
    interface WebToken {
        fun excludedSourceNames(): List<String>
    }

    /**
     * The flow's steps; dispatch compares the old and new step to set isEntryStage.
     */
    enum class FlowStep {
        LOAD_ZONE_CONFIGURATION, ENTER_ZONE, MULTI_ZONE_OPTION, CHECK_ZONE_AVAILABILITY, FETCH_SPACES, FETCH_VEHICLES,
        ENTER_SPACE, CHECK_SPACE_AVAILABILITY, ENTER_VEHICLE, FETCH_RATES, ENTER_RATE, ENTER_RATE_QUOTE_EXPIRED,
        FETCH_QUOTE, QUOTE_RECEIVED, OPEN_EV_CHARGER_SELECTION, CARD_FETCHED
    }

    private companion object {
        /**
         * The radius passed to the nearby zones search around the given location.
         */
        const val NEARBY_RADIUS = 1000
        /**
         * The preferences key of the hint counter, read by hintLiveData and written by
         * shouldShowHint.
         */
        const val HINT_SHOWN = "rate_picker_hint_shown"
        /**
         * Example: shown 2 is below 3, so the hint shows and 3 is saved; at shown 3 it no longer
         * shows and nothing is written.
         */
        const val HINT_TIMES = 3
    }
}
