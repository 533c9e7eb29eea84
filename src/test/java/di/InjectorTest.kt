package di

import android.content.SharedPreferences
import io.parking.core.data.db.ParkingDb
import io.parking.core.data.zone.ZoneDao
import javax.inject.Inject
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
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
        lateinit var viewModel: PagerViewModel

        @Inject
        lateinit var zones: ZoneDao
    }

    private fun injected() = AccountScreen().also(Injector::inject)

    @Test
    fun fillsInheritedFieldsWithSingletonsBuiltOncePerInit() {
        val first = injected()
        assertNotNull(first.preferences)
        assertSame(first.viewModel, injected().viewModel)
        assertSame(Injector.get(ParkingDb::class.java).zoneDao(), first.zones)

        Injector.init(RuntimeEnvironment.getApplication())
        assertNotSame(first.viewModel, injected().viewModel)
    }
}
