/*
 * Checks that PaymentBaseController lets a controller observe LiveData with itself as lifecycle
 * owner, so values arrive only while it is the visible controller. A router on a bare activity
 * shows a Screen, covers it with a second one, and then pops back. Every step idles the main
 * looper so that transactions and LiveData dispatches finish before the next step. The observer
 * log seen records what arrived, and the shared LiveData must have no observers left once the
 * activity is destroyed.
 */
package base

import android.app.Activity
import android.content.SharedPreferences
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.MutableLiveData
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.RouterTransaction
import javax.inject.Inject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PaymentBaseControllerTest {
    class Screen : PaymentBaseController() {
        @Inject
        lateinit var preferences: SharedPreferences
        val seen = mutableListOf<String>()

        /**
         * Reading preferences here throws for an uninitialised lateinit, so the view is created
         * only if the base controller injected the field first.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View = View(container.context).also { preferences }

        /**
         * The controller is the lifecycle owner, so delivery follows the controller's own
         * lifecycle, not the activity's.
         */
        override fun onViewCreated(view: View) = data.observe(this) { seen += it }
    }

    companion object {
        /**
         * Kept in the companion so every Screen, the pushed one included, observes the same
         * LiveData.
         */
        val data = MutableLiveData<String>()
    }

    @Test
    fun liveDataReachesAControllerOnlyWhileItIsShown() {
        val host = Robolectric.buildActivity(Activity::class.java).setup()
        val activity = host.get()
        val router = Conductor.attachRouter(activity, FrameLayout(activity).also(activity::setContentView), null)
        val screen = Screen()
        fun step(action: () -> Unit) = action().also { shadowOf(Looper.getMainLooper()).idle() }

        step { router.setRoot(RouterTransaction.with(screen)) }
        step { data.value = "shown" }
        // The pushed Screen covers the first one, which therefore must not get "covered" while
        // hidden.
        step { router.pushController(RouterTransaction.with(Screen())) }
        step { data.value = "covered" }
        assertEquals(listOf("shown"), screen.seen)
        // Once uncovered, the first Screen is handed the latest value it missed, so it receives
        // "covered" only now.
        step { router.popCurrentController() }
        assertEquals(listOf("shown", "covered"), screen.seen)

        step { host.pause().stop().destroy() }
        // Destroying the host must detach every observer. A leftover one would keep a dead
        // controller attached to the static LiveData.
        assertFalse(data.hasObservers())
    }
}
