/*
 * Checks ZoneReducer one step of the create-session flow at a time. Each case builds a FlowState,
 * feeds it one or more actions through the then helper, and asserts on the step, error and data
 * fields that come back. Since then folds actions through reduce, a state can be replayed through
 * a short sequence without touching a view model. Every case starts from its own FlowState, so a
 * result in one assertion never leaks into the next.
 */
package parking.zone.state

import io.parking.core.data.quote.Quote
import io.parking.core.data.rate.Rate
import io.parking.core.data.space.Space
import io.parking.core.data.zone.Zone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import parking.zone.state.SessionViewModel.FlowState
import parking.zone.state.SessionViewModel.FlowState.FlowError
import parking.zone.state.SessionViewModel.FlowStep
import parking.zone.state.ZoneReducer.Companion.ActionCheckSpaceAvailabilityLoaded
import parking.zone.state.ZoneReducer.Companion.ActionCheckZoneAvailabilityLoaded
import parking.zone.state.ZoneReducer.Companion.ActionError
import parking.zone.state.ZoneReducer.Companion.ActionFetchQuoteLoaded
import parking.zone.state.ZoneReducer.Companion.ActionFetchRatesLoaded
import parking.zone.state.ZoneReducer.Companion.ActionFetchSpacesLoaded
import parking.zone.state.ZoneReducer.Companion.ActionFetchUserEnteredZoneLoaded
import parking.zone.state.ZoneReducer.Companion.ActionFetchVehiclesLoaded
import parking.zone.state.ZoneReducer.Companion.ActionNearbyZonesLoaded
import parking.zone.state.ZoneReducer.Companion.ActionRecentZonesLoaded
import parking.zone.state.ZoneReducer.Companion.ErrorActionWrapper

/** The create-session flow's steps: how each result moves it on, and where each error sends it back. */
class ZoneReducerTest {
    /**
     * One reducer serves every case; the state goes in and out of it as an argument each time.
     */
    private val reducer = ZoneReducer()
    /**
     * Its type "space" sends an open zone on to fetching spaces. plateZone below gives no type, so
     * it takes Zone's default and goes on to vehicles instead.
     */
    private val spaceZone = Zone(id = 2, number = "1202", type = "space", isOpen = true)
    private val plateZone = Zone(id = 1, number = "1201", isOpen = true)

    /**
     * Folds the actions left to right, so each reduce result is the state the next action sees.
     * With no actions it returns the receiver unchanged.
     */
    private fun FlowState.then(vararg actions: io.parking.core.mvi.Action<*>) = actions.fold(this) { state, action -> reducer.reduce(state, action) }

    /**
     * The code defaults to 0 and the message to null, so a case names only the part of the wrapper
     * that decides its branch.
     */
    private fun error(type: FlowError, code: Int = 0, message: String? = null) = ActionError(ErrorActionWrapper(type, code, message))

    @Test
    fun aTypedNumberFindsNoneOneOrSeveralZones() {
        // An empty list and a null list both end in ZONE_NOT_FOUND. One zone is stored and checked
        // for availability; two or more ask the user to choose.
        assertEquals(FlowError.ZONE_NOT_FOUND, FlowState().then(ActionFetchUserEnteredZoneLoaded(emptyList())).flowError)
        assertEquals(FlowError.ZONE_NOT_FOUND, FlowState().then(ActionFetchUserEnteredZoneLoaded(null)).flowError)
        FlowState().then(ActionFetchUserEnteredZoneLoaded(listOf(spaceZone))).run {
            assertEquals(FlowStep.CHECK_ZONE_AVAILABILITY, step)
            assertEquals(spaceZone, zone)
        }
        assertEquals(FlowStep.MULTI_ZONE_OPTION, FlowState().then(ActionFetchUserEnteredZoneLoaded(listOf(spaceZone, plateZone))).step)
    }

    @Test
    fun nearbyAndRecentZonesThatCameBackWithoutAListLeaveTheListsUnset() {
        // The two null results arrive in turn, leave both lists null rather than empty, and still
        // move the flow back to ENTER_ZONE.
        FlowState(step = FlowStep.FETCH_VEHICLES).then(ActionNearbyZonesLoaded(null), ActionRecentZonesLoaded(null)).run {
            assertNull(nearbyZones)
            assertNull(recentZones)
            assertEquals(FlowStep.ENTER_ZONE, step)
        }
    }

    @Test
    fun anOpenZoneLeadsToSpacesOrVehiclesAndAClosedOneBack() {
        assertEquals(FlowStep.FETCH_SPACES, FlowState(zone = spaceZone).then(ActionCheckZoneAvailabilityLoaded(spaceZone)).step)
        assertEquals(FlowStep.FETCH_VEHICLES, FlowState(zone = plateZone).then(ActionCheckZoneAvailabilityLoaded(plateZone)).step)
        // A closed zone does not go on to spaces or vehicles; it returns to entering a zone with
        // ZONE_IS_CLOSED.
        FlowState(zone = plateZone).then(ActionCheckZoneAvailabilityLoaded(plateZone.copy(isOpen = false))).run {
            assertEquals(FlowStep.ENTER_ZONE, step)
            assertEquals(FlowError.ZONE_IS_CLOSED, flowError)
        }
        assertEquals(FlowStep.ENTER_SPACE, FlowState(step = FlowStep.FETCH_SPACES).then(ActionFetchSpacesLoaded(listOf(Space(1)))).step)
        // The same spaces result that advances FETCH_SPACES is not stored when it arrives at
        // ENTER_SPACE.
        assertNull(FlowState(step = FlowStep.ENTER_SPACE).then(ActionFetchSpacesLoaded(listOf(Space(1)))).spaces)
        assertNull(FlowState().then(ActionFetchVehiclesLoaded(emptyList())).vehicles)
        FlowState(zone = spaceZone).then(ActionCheckSpaceAvailabilityLoaded(Space(203, isOpen = false))).run {
            assertEquals(FlowStep.ENTER_SPACE, step)
            assertEquals(FlowError.SPACE_CLOSED, flowError)
        }
    }

    @Test
    fun ratesThatFailGoBackOrOfferARefresh() {
        val rated = FlowState(zone = spaceZone, step = FlowStep.FETCH_RATES, appSettings = model.SessionData())
        // A rate with a closed reason code fails the fetch and puts that code, lower-cased, into
        // quoteError. It also clears the zone while keeping appSettings.
        rated.then(ActionFetchRatesLoaded(Rate(closedReasonCode = Rate.RateErrorType.NO_ACTIVE_RATE_FOUND))).run {
            assertEquals(FlowError.FETCH_RATES_FAILED, flowError)
            assertEquals("no_active_rate_found", quoteError)
            assertNull(zone)
            assertEquals(rated.appSettings, appSettings)
        }
        // The error code picks the way back: 503 returns to ENTER_SPACE and marks the error
        // terminal, while 404 goes to ENTER_RATE_QUOTE_EXPIRED.
        rated.then(error(FlowError.FETCH_RATES_FAILED, 503)).run {
            assertEquals(FlowStep.ENTER_SPACE, step)
            assertEquals(true, terminalError)
        }
        assertEquals(FlowStep.ENTER_RATE_QUOTE_EXPIRED, rated.then(error(FlowError.FETCH_RATES_FAILED, 404)).step)
        assertEquals(FlowStep.ENTER_RATE, rated.then(ActionFetchRatesLoaded(Rate(hasValidRates = true))).step)
    }

    @Test
    fun aQuoteIsReceivedOrItsErrorKept() {
        assertEquals(FlowStep.QUOTE_RECEIVED, FlowState().then(ActionFetchQuoteLoaded(Quote(7))).step)
        // The message "zone_closed" both sets zoneClosed and is kept as quoteError. Without a
        // message, zoneClosed stays false.
        FlowState(step = FlowStep.FETCH_QUOTE).then(error(FlowError.FETCH_QUOTE_FAILED, message = "zone_closed")).run {
            assertEquals(FlowStep.ENTER_RATE, step)
            assertEquals("zone_closed", quoteError)
            assertEquals(true, zoneClosed)
        }
        assertEquals(false, FlowState().then(error(FlowError.FETCH_QUOTE_FAILED)).zoneClosed)
        // RETURN_HOME at ENTER_RATE leaves the step where it was and only sets retryState.
        FlowState(step = FlowStep.ENTER_RATE).then(error(FlowError.RETURN_HOME)).run {
            assertEquals(FlowStep.ENTER_RATE, step)
            assertEquals(3, retryState)
        }
    }
}
