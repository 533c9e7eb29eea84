/*
 * Checks how Injector fills @Inject fields. A plain object gets both its own fields and those its
 * superclass declares through Injector.inject, and singletons are shared until Injector.init
 * builds a fresh graph. Fragments added to an activity get one view model shared across that
 * activity, plus one of their own.
 */
package di

import android.content.SharedPreferences
import androidx.fragment.app.FragmentActivity
import app.login.LoginCodeViewModel
import base.BaseFragment
import io.parking.core.data.db.ParkingDb
import io.parking.core.data.zone.ZoneDao
import javax.inject.Inject
import navigation.MainNavigationEventHandler
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pager.PagerViewModel

@RunWith(RobolectricTestRunner::class)
class InjectorTest {
    open class Screen {
        @Inject
        lateinit var preferences: SharedPreferences
    }

    class AccountScreen : Screen() {
        @Inject
        lateinit var navigation: MainNavigationEventHandler

        @Inject
        lateinit var zones: ZoneDao
    }

    class Page : BaseFragment() {
        @Inject
        lateinit var shared: PagerViewModel

        @Inject
        lateinit var own: LoginCodeViewModel
    }

    /**
     * Each call builds a new AccountScreen and injects it, so comparing two calls shows which
     * injected values are shared.
     */
    private fun injected() = AccountScreen().also(Injector::inject)

    @Test
    fun fillsInheritedFieldsWithSingletonsBuiltOncePerInit() {
        val first = injected()
        // preferences is declared on Screen rather than AccountScreen, so a non-null value shows
        // that inherited fields are filled too.
        assertNotNull(first.preferences)
        assertSame(first.navigation, injected().navigation)
        // The DAO is the same instance the injected ParkingDb hands out, not a second one built
        // for the field.
        assertSame(Injector.get(ParkingDb::class.java).zoneDao(), first.zones)

        // A second init replaces the graph, so a screen injected afterwards gets a new navigation
        // handler.
        Injector.init(RuntimeEnvironment.getApplication())
        assertNotSame(first.navigation, injected().navigation)
    }

    @Test
    fun sharedViewModelsLastAsLongAsTheirWindowAScreensOwnAsTheScreen() {
        fun window() = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The fields are read right after commitNow returns, so the asserts rely on each page
        // being injected during that synchronous add.
        fun FragmentActivity.page() = Page().also { supportFragmentManager.beginTransaction().add(it, null).commitNow() }
        val window = window()
        val (first, second) = window.page() to window.page()
        assertSame(first.shared, second.shared)
        assertNotSame(first.own, second.own)
        // A page in a second activity gets a different shared view model, because the sharing is
        // bounded by the activity.
        assertNotSame(first.shared, window().page().shared)
    }
}
