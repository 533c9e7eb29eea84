/*
 * Checks that PagerViewModel's session state follows the account status fetched from the stub
 * server. The state is reported once before the status arrives and once after.
 */
package pager

import di.Injector
import io.parking.core.data.Status
import io.parking.core.useServer
import io.parking.core.waitUntil
import io.parking.server.StubServer
import model.SessionData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PagerViewModelTest {
    private val server = StubServer()

    @After
    fun stop() = server.close()

    @Test
    fun sessionStateFollowsTheLatestAccountStatusFromTheBackEnd() {
        server.account.status = SessionData(registered = true)
        useServer(server)
        val viewModel = Injector.get(PagerViewModel::class.java)
        val seen = mutableListOf<Boolean>()
        // Called before any status has loaded, so it reports false.
        viewModel.observeSessionState { seen += it }

        // Observing activates the status request, and the looper is then polled until it succeeds.
        val status = viewModel.accountStatus().apply { observeForever {} }
        waitUntil { status.value?.status == Status.SUCCESS }
        viewModel.observeSessionState { seen += it }
        // Each call reports once; the first callback is not called again when the status arrives.
        assertEquals(listOf(false, true), seen)
    }
}
