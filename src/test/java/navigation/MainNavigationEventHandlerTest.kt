/*
 * Checks that MainNavigationEventHandler offers sign-in once. The first navigate starts the login
 * controller, whose screen asks for a phone number. The handled flag then stays set across a new
 * injector graph.
 */
package navigation

import android.app.Activity
import android.view.View
import di.Injector
import io.parking.core.R
import io.parking.core.ui.activities.controller.ControllerActivity
import io.parking.core.ui.activities.controller.ControllerActivity.Companion.Controller
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainNavigationEventHandlerTest {
    @Test
    fun signInIsOfferedOnceOnTheFirstStart() {
        val handler = Injector.get(MainNavigationEventHandler::class.java)
        // Robolectric gives each test a fresh application, so the flag starts unset.
        assertEquals(false, handler.navigationHandled.value)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        // One call both marks navigation handled and starts the login controller.
        handler.navigate(activity)
        assertEquals(true, handler.navigationHandled.value)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Controller.LOGIN_CONTROLLER, intent.getSerializableExtra(ControllerActivity.CONTROLLER_KEY))
        // The host opens on the screen that asks for the phone number.
        assertNotNull(Robolectric.buildActivity(ControllerActivity::class.java, intent).setup().get().findViewById<View>(R.id.contact_input))

        // init builds new singletons, as InjectorTest shows, yet the new handler still reports
        // handled, so the flag outlives the handler instance.
        Injector.init(RuntimeEnvironment.getApplication())
        assertEquals(true, Injector.get(MainNavigationEventHandler::class.java).navigationHandled.value)
    }
}
