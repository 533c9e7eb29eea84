/*
 * Checks the generated view bindings and literal resource numbers against the app's real layouts
 * and resources under Robolectric. Each test builds views from a themed context. It then compares
 * a binding's fields with what view lookups return, or compares a literal integer ID with the
 * entry name or string that the resources report for it.
 */
package app.ui.binding

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import io.parking.core.ui.scenes.pager.CarouselViewInScroll
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BindingsTest {
    /**
     * Material widgets in these layouts need a MaterialComponents theme to inflate, so the
     * application context is wrapped in one before any binding is built.
     */
    private val context = ContextThemeWrapper(
        RuntimeEnvironment.getApplication(),
        com.google.android.material.R.style.Theme_MaterialComponents_Light,
    )

    @Test
    fun carouselRefreshInflatesItsLayoutAndBindsTheIncludedHeader() {
        val binding = CarouselRefreshBinding.inflate(LayoutInflater.from(context), null, false)

        // The exact class is compared, so a subclass or a plain carousel in its place fails the
        // test.
        assertEquals(CarouselViewInScroll::class.java, binding.carousel.javaClass)
        assertSame(binding.carouselHeader.appBarLayout, binding.root.findViewById(R.id.carousel_header))
        // The toolbar has to be the direct parent of the find-parking text, not just an ancestor
        // of it.
        assertSame(binding.carouselHeader.toolbar, binding.carouselHeader.findParkingText.parent)
    }

    @Test
    fun bindNamesTheFirstMissingView() {
        // An empty FrameLayout holds none of the required views. The assertion below fixes which
        // view bind reports first and the exact wording of the exception message.
        val error = assertThrows(NullPointerException::class.java) { CarouselRefreshBinding.bind(FrameLayout(context)) }

        assertEquals("Missing required view with ID: io.parking.core:id/top_container", error.message)
    }

    @Test
    fun numbersWrittenInTheCodeResolveToTheirPinnedResources() {
        val res = context.resources

        // These integers are written out instead of read from R. Any change in how the resources
        // are numbered therefore fails these assertions.
        assertEquals("new_session_container", res.getResourceEntryName(2131231476))
        assertEquals("fragment_container", res.getResourceEntryName(2131230803))
        assertEquals("nearby_zones_bottom_sheet", res.getResourceEntryName(2131427568))
        assertEquals("find_parking", res.getResourceEntryName(2131558405))
        assertEquals("Recent Sessions", res.getString(2131821231))
        val sheet = ActionsScreenBinding.inflate(LayoutInflater.from(context), null, false)
        // The sheet's content field must be the same instance as the view found under the literal
        // ID, so the binding and the number point at one view.
        assertSame(sheet.nearbyZonesBottomSheetContent, sheet.root.findViewById(2131231466))
    }
}
