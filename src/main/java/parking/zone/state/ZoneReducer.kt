/*
 * Turns a parking-session flow into a sequence of immutable FlowState values, one per Action, in
 * an MVI reducer style. Each nested action class passes its payload to the Action constructor, and
 * reduce reads it back through data, or through the action's own field. Most branches return a
 * copy of the incoming state with a new step and flags. A few reset actions start from a default
 * FlowState() and keep only chosen fields. Errors are routed through applyError, which maps each
 * FlowError to a step and flags. Some branches check state.step, so whether a result is applied
 * depends on which actions came before it.
 */
package parking.zone.state

import android.location.Location
import io.parking.core.data.quote.Quote
import io.parking.core.data.quote.QuoteService
import io.parking.core.data.rate.Rate
import io.parking.core.data.space.Space
import io.parking.core.data.vehicle.Vehicle
import io.parking.core.data.zone.Zone
import io.parking.core.mvi.Action
import parking.zone.state.SessionViewModel.FlowState
import parking.zone.state.SessionViewModel.FlowStep
import model.SessionData

/**
 * Holds no fields, so one instance can reduce any number of flows; every input comes through the
 * arguments of reduce.
 */
class ZoneReducer {

    /**
     * Action types come in Loading/Loaded pairs for asynchronous results. Several pairs share one
     * branch in reduce, so a non-null payload on a Loading action is applied exactly like the
     * Loaded one.
     */
    companion object {
        data class ActionAppSettingsLoaded(val appSettings: SessionData) : Action<SessionData>(appSettings)
        data class ActionEvZonesOnly(val evOnly: Boolean) : Action<Boolean>(evOnly)
        data class ActionUserPickedZone(val zone: Zone) : Action<Zone>(zone)
        data class ActionUserPickedZoneByIdLoading(val zone: Zone?) : Action<Zone?>(zone)
        data class ActionUserPickedZoneByIdLoaded(val zone: Zone?) : Action<Zone?>(zone)
        data class ActionUserPickedVehicle(val vehicle: Vehicle) : Action<Vehicle>(vehicle)
        data class ActionUserPickedSpace(val space: Space) : Action<Space>(space)
        data class ActionUserRequestedQuote(val zone: Zone?) : Action<Zone?>(zone)
        data class ActionLocationPermissionUpdated(val enabled: Boolean) : Action<Boolean>(enabled)
        data class ActionLocationLoaded(val location: Location?) : Action<Location?>(location)
        data class ActionNearbyZonesLoading(val zones: List<Zone>?) : Action<List<Zone>?>(zones)
        data class ActionRecentZonesLoading(val zones: List<Zone>?) : Action<List<Zone>?>(zones)
        data class ActionNearbyZonesUnavailable(val zone: Zone?) : Action<Zone?>(zone)
        data class ActionNearbyZonesLoaded(val zones: List<Zone>?) : Action<List<Zone>?>(zones)
        data class ActionRecentZonesLoaded(val zones: List<Zone>?) : Action<List<Zone>?>(zones)
        data class ActionFetchUserEnteredZoneLoading(val zones: List<Zone>?) : Action<List<Zone>?>(zones)
        data class ActionFetchUserEnteredZoneLoaded(val zones: List<Zone>?) : Action<List<Zone>?>(zones)
        data class ActionUserSelectedZoneFromFindParking(val zone: Zone) : Action<Zone>(zone)
        data class ActionFetchUserEnteredSpaceLoading(val space: Space?) : Action<Space?>(space)
        data class ActionFetchUserEnteredSpaceLoaded(val space: Space?) : Action<Space?>(space)
        data class ActionFetchSingleZoneLoading(val zone: Zone?) : Action<Zone?>(zone)
        data class ActionFetchSingleZoneLoaded(val zone: Zone?) : Action<Zone?>(zone)
        data class ActionCheckZoneAvailabilityLoading(val availability: Zone?) : Action<Zone?>(availability)
        data class ActionCheckZoneAvailabilityLoaded(val availability: Zone?) : Action<Zone?>(availability)
        data class ActionCheckSpaceAvailabilityLoading(val availability: Space?) : Action<Space?>(availability)
        data class ActionCheckSpaceAvailabilityLoaded(val availability: Space?) : Action<Space?>(availability)
        data class ActionFetchVehiclesLoaded(val vehicles: List<Vehicle>?) : Action<List<Vehicle>?>(vehicles)
        data class ActionFetchVehiclesLoading(val vehicles: List<Vehicle>?) : Action<List<Vehicle>?>(vehicles)
        data class ActionFetchSpacesLoading(val spaces: List<Space>?) : Action<List<Space>?>(spaces)
        data class ActionFetchSpacesLoaded(val spaces: List<Space>?) : Action<List<Space>?>(spaces)
        data class ActionFetchRatesLoading(val rate: Rate?) : Action<Rate?>(rate)
        data class ActionFetchRatesLoaded(val rate: Rate?) : Action<Rate?>(rate)
        data class ActionFetchQuoteLoading(val quote: Quote?) : Action<Quote?>(quote)
        data class ActionFetchQuoteLoaded(val quote: Quote?) : Action<Quote?>(quote)
        data class ActionFetchVehicleLoading(val vehicle: Vehicle?) : Action<Vehicle?>(vehicle)
        data class ActionFetchVehicleLoaded(val vehicle: Vehicle?) : Action<Vehicle?>(vehicle)
        data class ActionPaymentCardFetched(val hasCard: Boolean) : Action<Boolean>(hasCard)
        data class ActionUserNavigatedToPayment(val zone: Zone?) : Action<Zone?>(zone)
        data class ActionNextSpacePageLoading(val space: Space?) : Action<Space?>(space)
        data class ActionNextSpacePageLoaded(val gotPage: Boolean) : Action<Boolean>(gotPage)
        data class ActionChangeZone(val zone: Zone?) : Action<Zone?>(zone)
        data class ActionChangeVehicle(val zone: Zone?) : Action<Zone?>(zone)
        /**
         * The zone defaults to null, and reduce never reads it; only the type of this action
         * matters.
         */
        data class ActionZoneUnavailableInMultiZone(val zone: Zone? = null) : Action<Zone?>(zone)
        data class ActionChangeSpace(val zone: Zone?) : Action<Zone?>(zone)
        data class ActionSkipEnterZoneState(val any: Any?) : Action<Any?>(null)
        /**
         * Not an Action itself; ActionError wraps it. httpErrorCode defaults to 0, which lies
         * outside 500..599, so a FETCH_RATES_FAILED error sent without a code is treated as
         * non-terminal.
         */
        data class ErrorActionWrapper(val errorType: FlowState.FlowError, val httpErrorCode: Int = 0, val errorMessage: String? = null)
        data class ActionError(val errorWrapper: ErrorActionWrapper) : Action<ErrorActionWrapper>(errorWrapper)
    }

    /**
     * Pure function of its two arguments. Any action type not matched below, including
     * ActionFetchUserEnteredZoneLoading and ActionUserPickedZoneByIdLoaded's siblings that are not
     * listed, falls to the else branch and returns the same state instance.
     */
    fun reduce(state: FlowState, action: Action<*>): FlowState {

        return when (action) {
            is ActionPaymentCardFetched -> {
                // showPaymentDialog follows the hasCard payload directly, so it is true only when
                // a card was found.
                state.copy(
                    showPaymentDialog = action.hasCard,
                    step = FlowStep.CARD_FETCHED
                )
            }

            is ActionNearbyZonesLoading,
            is ActionRecentZonesLoading -> {
                // Only the spinner changes; zone lists stay as they are until the matching Loaded
                // action arrives.
                state.copy(isProgressVisible = true)
            }

            is ActionNearbyZonesUnavailable -> {
                // Clears nearbyZones to an empty list, not null, and drops guard, so zone entry
                // starts with no suggestions.
                state.copy(
                    step = FlowStep.ENTER_ZONE,
                    nearbyZones = emptyList(),
                    unavailableZoneError = false,
                    isProgressVisible = true,
                    guard = false
                )
            }

            is ActionNearbyZonesLoaded -> {
                val zones = action.data
                // While the user is entering a space, late nearby-zone results must not pull the
                // step back to ENTER_ZONE. In that case only unavailableZoneError is cleared and
                // the zones are dropped.
                if (state.step != FlowStep.ENTER_SPACE)
                    state.copy(
                        nearbyZones = zones,
                        guard = true,
                        step = FlowStep.ENTER_ZONE,
                        unavailableZoneError = false
                    )
                else
                    state.copy(unavailableZoneError = false)
            }

            is ActionAppSettingsLoaded -> {
                state.copy(
                    appSettings = action.data
                )
            }

            is ActionSkipEnterZoneState -> {
                state.copy(
                    step = FlowStep.ENTER_ZONE,
                    unavailableZoneError = false
                )
            }

            is ActionRecentZonesLoaded -> {
                state.copy(
                    recentZones = action.data,
                    step = FlowStep.ENTER_ZONE,
                    unavailableZoneError = false
                )
            }

            is ActionFetchUserEnteredZoneLoaded -> {
                // A null list and an empty list both end as ZONE_NOT_FOUND at ENTER_ZONE. Exactly
                // one match goes straight to the availability check. For example, 3 matches are
                // stored in multiZones and the user is asked to pick at MULTI_ZONE_OPTION.
                action.data?.let {
                    when {
                        it.isEmpty() -> state.copy(
                            step = FlowStep.ENTER_ZONE,
                            flowError = FlowState.FlowError.ZONE_NOT_FOUND
                        )

                        it.size == 1 -> state.copy(
                            zone = it[0],
                            step = FlowStep.CHECK_ZONE_AVAILABILITY
                        )

                        else -> state.copy(
                            multiZones = it,
                            step = FlowStep.MULTI_ZONE_OPTION
                        )
                    }
                } ?: state.copy(
                    step = FlowStep.ENTER_ZONE,
                    flowError = FlowState.FlowError.ZONE_NOT_FOUND
                )
            }

            is ActionFetchSingleZoneLoading,
            is ActionFetchSingleZoneLoaded -> {
                // The cast is needed because two action types share this branch; both carry a
                // Zone?. A null zone still sets isSingleZone but leaves step unchanged.
                val zone = action.data as Zone?
                zone?.let {
                    state.copy(
                        zone = zone,
                        step = FlowStep.CHECK_ZONE_AVAILABILITY,
                        isSingleZone = true
                    )
                } ?: state.copy(isSingleZone = true)
            }

            is ActionZoneUnavailableInMultiZone -> {
                // Clears the chosen zone and both availability flags, and raises
                // unavailableZoneError so the zone entry screen can show why the user is back
                // there.
                state.copy(
                    zone = null,
                    step = FlowStep.ENTER_ZONE,
                    unavailableZoneError = true,
                    isSingleZone = false,
                    isZoneAvailable = false
                )
            }

            is ActionUserPickedZone -> {
                state.copy(
                    zone = action.data,
                    step = FlowStep.CHECK_ZONE_AVAILABILITY
                )
            }

            is ActionUserPickedZoneByIdLoading -> {
                // Marks the lookup as running; both outcomes of ActionUserPickedZoneByIdLoaded set
                // this back to false.
                state.copy(isZoneByIdLoading = true)
            }

            is ActionUserPickedZoneByIdLoaded -> {
                // A found zone moves on to the availability check. A null result returns to zone
                // entry with ZONE_NOT_FOUND.
                action.data?.let {
                    state.copy(
                        step = FlowStep.CHECK_ZONE_AVAILABILITY,
                        zone = it,
                        isZoneByIdLoading = false
                    )
                } ?: state.copy(
                    step = FlowStep.ENTER_ZONE,
                    flowError = FlowState.FlowError.ZONE_NOT_FOUND,
                    isZoneByIdLoading = false
                )
            }

            is ActionUserSelectedZoneFromFindParking -> {
                // Passing false for isEvseLocation means this path never yields
                // OPEN_EV_CHARGER_SELECTION. A zone of type "space" or "single" goes to
                // FETCH_SPACES, and any other type goes to FETCH_VEHICLES.
                state.copy(
                    zone = action.zone,
                    step = fetchStepFor(action.zone, false)
                )
            }

            is ActionCheckZoneAvailabilityLoading -> {
                // Sets isZoneAvailable to true while the check runs; the Loaded branch or an
                // availability error replaces it with the real result.
                state.copy(isZoneAvailable = true)
            }

            is ActionCheckZoneAvailabilityLoaded -> {
                // For regular zones, either occupancy.open or isOpen is enough. For example,
                // occupancy.open false with isOpen true counts as open.
                action.data?.let { zone ->
                    val zoneOpen = zone.occupancy?.open == true || zone.isOpen
                    // EV locations count as open only with charging zones and no required notification
                    val chargingOpen = !zone.chargingZones.isNullOrEmpty() &&
                            zone.notifications?.none { it.required } == true
                    // If notifications is null, the none call is skipped and the == true test
                    // fails, so an EV location with charging zones but no notification list counts
                    // as closed.
                    val open = if (state.isEvseLocation) chargingOpen else zoneOpen
                    // When open, the next step is derived from the zone already held in state,
                    // which must then be non-null for the !! to pass. The paging flags are reset
                    // so a later space fetch starts from the first page.
                    state.copy(
                        zone = zone,
                        step = if (open) fetchStepFor(state.zone!!, state.isEvseLocation) else FlowStep.ENTER_ZONE,
                        flowError = if (open) FlowState.FlowError.NONE else FlowState.FlowError.ZONE_IS_CLOSED,
                        isZoneAvailable = open,
                        nextSpacePageLoaded = false,
                        gotPage = false
                    )
                } ?: state.copy(isZoneAvailable = true)
            }

            is ActionFetchSpacesLoading -> {
                // Writes the payload straight into spaces, even when it is null.
                state.copy(
                    spaces = action.spaces,
                    showSpaces = true
                )
            }

            is ActionFetchSpacesLoaded -> {
                // Space results are applied only while the step is FETCH_SPACES; at any other step
                // the same state is returned, so results arriving after the user moved on are
                // dropped.
                if (state.step == FlowStep.FETCH_SPACES) {
                    action.data?.let {
                        // unavailableZoneError is the inverse of gotPage. For example, after
                        // ActionNextSpacePageLoaded(false) the next loaded list sets the flag to
                        // true.
                        state.copy(
                            spaces = it,
                            step = FlowStep.ENTER_SPACE,
                            unavailableZoneError = !state.gotPage,
                            showSpaces = true
                        )
                    } ?: state.copy(showSpaces = true)
                } else state
            }

            is ActionNextSpacePageLoaded -> {
                // Moves the step back to FETCH_SPACES so the following ActionFetchSpacesLoaded
                // passes the step check above. It also records whether a page was actually
                // received.
                state.copy(
                    step = FlowStep.FETCH_SPACES,
                    unavailableZoneError = false,
                    showSpaces = false,
                    nextSpacePageLoaded = true,
                    gotPage = action.gotPage
                )
            }

            is ActionFetchUserEnteredSpaceLoading -> {
                state.copy(unavailableZoneError = false)
            }

            is ActionFetchUserEnteredSpaceLoaded -> {
                // When skipSpaceAvailabilityCheck is set, availability is decided from the fetched
                // space itself. Otherwise the space is stored and a separate availability check is
                // requested.
                action.data?.let { space ->
                    if (state.skipSpaceAvailabilityCheck) {
                        // Checked in order: an open space gives NONE; a closed space with any
                        // free-parking notification gives FREE_PARKING_COMMUNICATION; any other
                        // closed space gives SPACE_CLOSED.
                        val flowError = if (space.isOpen) {
                            FlowState.FlowError.NONE
                        } else if (space.notifications?.any { it.freeParkingAllowed } == true) {
                            FlowState.FlowError.FREE_PARKING_COMMUNICATION
                        } else {
                            FlowState.FlowError.SPACE_CLOSED
                        }
                        // quoteError takes the message of the first free-parking notification
                        // whether or not the space is open. It becomes null when there is no such
                        // notification or no list at all.
                        state.copy(
                            space = space,
                            step = if (space.isOpen) FlowStep.FETCH_RATES else FlowStep.ENTER_SPACE,
                            flowError = flowError,
                            quoteError = space.notifications?.firstOrNull { it.freeParkingAllowed }?.message,
                            isSpaceAvailable = space.isOpen
                        )
                    } else {
                        state.copy(
                            space = space,
                            step = FlowStep.CHECK_SPACE_AVAILABILITY
                        )
                    }
                } ?: state.copy(
                    step = FlowStep.ENTER_SPACE,
                    flowError = FlowState.FlowError.SPACE_NOT_FOUND
                )
            }

            is ActionCheckSpaceAvailabilityLoading -> {
                // Hides rates while the space check runs, and sets isSpaceAvailable to true until
                // the result replaces it.
                state.copy(
                    isSpaceAvailable = true,
                    showRates = false
                )
            }

            is ActionCheckSpaceAvailabilityLoaded -> {
                // An open space advances to rate fetching, and a closed one returns to space entry
                // with SPACE_CLOSED. A null payload only resets isSpaceAvailable to true.
                action.data?.let { space ->
                    state.copy(
                        space = space,
                        step = if (space.isOpen) FlowStep.FETCH_RATES else FlowStep.ENTER_SPACE,
                        flowError = if (space.isOpen) FlowState.FlowError.NONE else FlowState.FlowError.SPACE_CLOSED,
                        isSpaceAvailable = space.isOpen
                    )
                } ?: state.copy(isSpaceAvailable = true)
            }

            is ActionUserPickedSpace -> {
                // isSpaceAvailable stays false until ActionCheckSpaceAvailabilityLoaded reports
                // the picked space's real status.
                state.copy(
                    space = action.space,
                    step = FlowStep.CHECK_SPACE_AVAILABILITY,
                    isSpaceAvailable = false
                )
            }

            is ActionFetchVehiclesLoading,
            is ActionFetchVehicleLoading -> {
                // Both the list fetch and the single-vehicle fetch only make the vehicle section
                // visible here.
                state.copy(showVehicles = true)
            }

            is ActionFetchVehiclesLoaded -> {
                action.data?.let {
                    // ifEmpty turns an empty list into null, so "no vehicles" is stored one way.
                    // The step still moves to ENTER_VEHICLE.
                    state.copy(
                        vehicles = it.ifEmpty { null },
                        step = FlowStep.ENTER_VEHICLE,
                        showVehicles = true
                    )
                } ?: state.copy(showVehicles = true)
            }

            is ActionFetchVehicleLoaded -> {
                // A single loaded vehicle skips selection and goes straight to rate fetching,
                // hiding stale rates.
                action.data?.let {
                    state.copy(
                        vehicle = it,
                        step = FlowStep.FETCH_RATES,
                        showVehicles = true,
                        showRates = false
                    )
                } ?: state.copy(showVehicles = true)
            }

            is ActionUserPickedVehicle -> {
                // Like a loaded vehicle, a picked one moves to FETCH_RATES and hides rates until
                // they arrive.
                state.copy(
                    vehicle = action.vehicle,
                    step = FlowStep.FETCH_RATES,
                    showRates = false
                )
            }

            is ActionLocationLoaded -> {
                // Stores the location as given, so a null location clears the previous one.
                state.copy(location = action.data)
            }

            is ActionFetchRatesLoading,
            is ActionFetchRatesLoaded -> {
                (action.data as Rate?)?.let { rate ->
                    if (!rate.hasValidRates) {
                        // no valid rates: start over from a fresh state, keeping only the app settings
                        FlowState().copy(
                            flowError = FlowState.FlowError.FETCH_RATES_FAILED,
                            quoteError = rate.closedReasonCode?.errorType,
                            appSettings = state.appSettings
                        )
                    } else {
                        // Valid rates open the rate step and reset navigatedToPayment, so a later
                        // ActionUserNavigatedToPayment is needed to set it again.
                        state.copy(
                            rate = rate,
                            step = FlowStep.ENTER_RATE,
                            showRates = true,
                            navigatedToPayment = false
                        )
                    }
                } ?: state.copy(showRates = true)
            }

            is ActionUserRequestedQuote -> {
                // Hides any previous quote until a new one is loaded.
                state.copy(
                    step = FlowStep.FETCH_QUOTE,
                    showQuote = false,
                    navigatedToPayment = false
                )
            }

            is ActionFetchQuoteLoading,
            is ActionFetchQuoteLoaded -> {
                (action.data as Quote?)?.let {
                    // Any non-null quote, whether from Loading or Loaded, moves to QUOTE_RECEIVED.
                    // A null quote only sets showQuote.
                    state.copy(
                        quote = it,
                        step = FlowStep.QUOTE_RECEIVED,
                        showQuote = true
                    )
                } ?: state.copy(showQuote = true)
            }

            is ActionLocationPermissionUpdated -> {
                // Granting permission starts zone configuration loading and hides the spinner.
                // Denial returns an unchanged copy.
                if (action.enabled)
                    state.copy(
                        step = FlowStep.LOAD_ZONE_CONFIGURATION,
                        isProgressVisible = false
                    )
                else
                    state.copy()
            }

            is ActionUserNavigatedToPayment -> {
                // Keeps the flow on ENTER_RATE and only records that the user went to payment.
                state.copy(
                    step = FlowStep.ENTER_RATE,
                    navigatedToPayment = true
                )
            }

            is ActionChangeZone -> {
                // A full restart; only appSettings survives.
                FlowState().copy(appSettings = state.appSettings)
            }

            is ActionChangeSpace -> {
                // Restarts from defaults but keeps the zone and settings. The step jumps to
                // FETCH_SPACES, and isZoneAvailable is restored to true without a new availability
                // check.
                FlowState().copy(
                    zone = state.zone,
                    step = FlowStep.FETCH_SPACES,
                    isZoneAvailable = true,
                    appSettings = state.appSettings
                )
            }

            is ActionChangeVehicle -> {
                // Same as changing the space, but resumes at FETCH_VEHICLES.
                FlowState().copy(
                    zone = state.zone,
                    step = FlowStep.FETCH_VEHICLES,
                    isZoneAvailable = true,
                    appSettings = state.appSettings
                )
            }

            is ActionEvZonesOnly -> {
                // Unlike the other resets, appSettings is not carried over; only evZonesOnly is
                // set on the default state.
                FlowState().copy(evZonesOnly = action.evOnly)
            }

            is ActionError -> {
                applyError(state, action.errorWrapper)
            }

            else -> state
        }
    }

    /**
     * Uses the same type test as fetchStepFor but returns the entry step, not the fetch step. Only
     * the terminal rate-failure path calls it.
     */
    private fun entryStepFor(zone: Zone): FlowStep {
        return if ((zone.type == "space") || (zone.type == "single"))
            FlowStep.ENTER_SPACE
        else
            FlowStep.ENTER_VEHICLE
    }

    /**
     * The EV flag takes precedence over the zone type. For example, a "space" zone at an EV
     * location still gives OPEN_EV_CHARGER_SELECTION.
     */
    private fun fetchStepFor(
        zone: Zone,
        isEvseLocation: Boolean
    ): FlowStep {
        if (isEvseLocation) return FlowStep.OPEN_EV_CHARGER_SELECTION

        return if ((zone.type == "space") || (zone.type == "single"))
            FlowStep.FETCH_SPACES
        else
            FlowStep.FETCH_VEHICLES
    }

    /**
     * Maps each FlowError to a step and flags. The reducer's own branches also set some of these
     * errors directly, such as ZONE_NOT_FOUND and SPACE_CLOSED.
     */
    private fun applyError(state: FlowState, errorWrapper: ErrorActionWrapper): FlowState {
        return when (errorWrapper.errorType) {
            // Clears isZoneByIdLoading so a failed lookup by id does not leave the loading flag
            // set.
            FlowState.FlowError.ZONE_NOT_FOUND -> {
                state.copy(
                    step = FlowStep.ENTER_ZONE,
                    flowError = errorWrapper.errorType,
                    isZoneByIdLoading = false
                )
            }

            FlowState.FlowError.SPACE_CLOSED,
            FlowState.FlowError.SPACE_NOT_FOUND -> {
                state.copy(
                    step = FlowStep.ENTER_SPACE,
                    flowError = errorWrapper.errorType
                )
            }

            FlowState.FlowError.ZONE_AVAILABILITY_CHECK_FAILED -> {
                state.copy(
                    step = FlowStep.ENTER_ZONE,
                    flowError = errorWrapper.errorType,
                    isZoneAvailable = false
                )
            }

            FlowState.FlowError.SPACE_AVAILABILITY_CHECK_FAILED -> {
                state.copy(
                    step = FlowStep.ENTER_SPACE,
                    flowError = errorWrapper.errorType,
                    isSpaceAvailable = false
                )
            }

            // Both fetch failures return to zone entry and mark the zone unavailable, so the zone
            // must be checked again before continuing.
            FlowState.FlowError.FETCH_VEHICLES_FAILED -> {
                state.copy(
                    step = FlowStep.ENTER_ZONE,
                    flowError = errorWrapper.errorType,
                    isZoneAvailable = false,
                    showVehicles = false
                )
            }

            FlowState.FlowError.FETCH_SPACES_FAILED -> {
                state.copy(
                    step = FlowStep.ENTER_ZONE,
                    flowError = errorWrapper.errorType,
                    isZoneAvailable = false,
                    showSpaces = false
                )
            }

            FlowState.FlowError.FETCH_RATES_FAILED -> {
                // Only HTTP 5xx codes count as terminal. For example, 503 is terminal, while 404
                // or the default 0 is not.
                val isTerminalError = errorWrapper.httpErrorCode in 500..599

                val step = if (isTerminalError) {
                    // Requires a zone in state. A terminal failure sends the user back to entering
                    // a space or a vehicle, depending on the zone type; a non-terminal one goes to
                    // ENTER_RATE_QUOTE_EXPIRED.
                    entryStepFor(state.zone!!)

                } else FlowStep.ENTER_RATE_QUOTE_EXPIRED

                // Both cases hide the space, vehicle and rate sections and raise
                // unavailableZoneError; only step and terminalError differ.
                state.copy(
                    step = step,
                    unavailableZoneError = true,
                    flowError = errorWrapper.errorType,
                    showSpaces = false,
                    showVehicles = false,
                    isSpaceAvailable = false,
                    showRates = false,
                    terminalError = isTerminalError
                )
            }

            FlowState.FlowError.FETCH_QUOTE_FAILED -> {
                // Kotlin's String?.equals accepts a null receiver, so a missing errorMessage gives
                // false. With ignoreCase = false, the match must also be case-exact.
                val isZoneClosed = errorWrapper.errorMessage.equals(
                    QuoteService.QuoteErrorType.ZONE_CLOSED.errorType,
                    ignoreCase = false
                )
                state.copy(
                    step = FlowStep.ENTER_RATE,
                    flowError = errorWrapper.errorType,
                    quoteError = errorWrapper.errorMessage,
                    showRates = false,
                    showQuote = false,
                    zoneClosed = isZoneClosed
                )
            }

            // The three retry-related errors keep the current step and record progress in
            // retryState: 1 for RETRY_FIRST, 2 for RETRY_SECOND and 3 for RETURN_HOME.
            FlowState.FlowError.RETRY_FIRST -> {
                state.copy(
                    unavailableZoneError = false,
                    flowError = errorWrapper.errorType,
                    retryState = 1
                )
            }

            FlowState.FlowError.RETRY_SECOND -> {
                state.copy(
                    unavailableZoneError = false,
                    flowError = errorWrapper.errorType,
                    retryState = 2
                )
            }

            FlowState.FlowError.RETURN_HOME -> {
                state.copy(
                    unavailableZoneError = false,
                    flowError = errorWrapper.errorType,
                    retryState = 3
                )
            }

            else -> {
                // Any other error only records flowError and leaves the step and flags as they
                // were.
                state.copy(flowError = errorWrapper.errorType)
            }
        }
    }
}
