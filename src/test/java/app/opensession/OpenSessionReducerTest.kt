/*
 * Checks OpenSessionReducer on plain states: each action replaces only its own field, and a null
 * payload or an action the reducer does not handle returns the same state instance.
 */
package app.opensession

import app.opensession.OpenSessionReducer.Companion.ActionAvailableCardsFetched
import app.opensession.OpenSessionReducer.Companion.ActionClearSession
import app.opensession.OpenSessionReducer.Companion.ActionSessions
import io.parking.core.data.Resource
import io.parking.core.data.payments.cards.Card
import io.parking.core.mvi.Action
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class OpenSessionReducerTest {
    private val reducer = OpenSessionReducer()

    @Test
    fun eachActionReplacesItsPartOnlyAndANullPayloadOrAnUnknownActionKeepsTheState() {
        val cards = Resource.success(listOf<Card?>(Card(1, "visa", "4242", 1, 2099)).filterNotNull())
        val state = reducer.reduce(OpenSessionState(walletMode = true), ActionAvailableCardsFetched(cards))
        assertEquals(OpenSessionState(walletMode = true, cards = cards), state)
        // assertSame, not assertEquals: a null sessions payload must hand back the identical
        // object.
        assertSame(state, reducer.reduce(state, ActionSessions(null)))
        assertSame(state, reducer.reduce(state, Action("other")))
        val withSessions = reducer.reduce(state, ActionSessions(emptyList()))
        assertEquals(emptyList<Any>(), withSessions.sessions)
        // Clearing after setting an empty sessions list gives a state equal to the one before
        // sessions were set, with cards and walletMode kept.
        assertEquals(state, reducer.reduce(withSessions, ActionClearSession()))
    }
}
