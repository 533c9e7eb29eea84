/*
 * Robolectric tests of FindParkingFragment on a fixed small screen. open points the app at
 * StubServer and fixes the device location in Charlotte. It then hosts the page under tag "f0" in
 * a plain FragmentActivity and waits until both the map's zones source and the nearby list have
 * content. Helpers read zone ids from the map's GeoJSON source, row texts from the list and child
 * bottom sheets by tag, and turn a coordinate into a map tap. The tests cover drawing, list order,
 * searching, tapping zones and points of interest, and the path to EV charger details.
 */
package app.findparking

import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import clock.AppClock
import app.lorvotor.find
import app.lorvotor.nextControllerIntent
import app.lorvotor.startHome
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.getSource
import io.parking.core.R
import io.parking.core.locate
import io.parking.core.pager
import io.parking.core.ui.activities.controller.ControllerActivity
import io.parking.core.useServer
import io.parking.core.waitUntil
import io.parking.server.StubServer
import model.SessionData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle
import java.io.IOException
import java.util.TimeZone

/** The find-parking page, hosted as page "f0" of an activity, against the stub server and a fed location. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class FindParkingTest {
    private val server = StubServer()
    /**
     * The device time zone is saved so a test that changes it can restore it afterwards.
     */
    private val deviceZone = TimeZone.getDefault()
    private lateinit var activity: FragmentActivity

    @After
    fun stop() {
        server.close()
        TimeZone.setDefault(deviceZone)
        // The page observes process-wide state (PagerNotificationHolder): it must not outlive the test.
        if (::activity.isInitialized) activity.supportFragmentManager.run { beginTransaction().apply { fragments.forEach { remove(it) } }.commitNow() }
    }

    private fun open(lat: Double, lng: Double) {
        useServer(server)
        locate(lat, lng)
        activity = Robolectric.buildActivity(FragmentActivity::class.java).also {
            // The Material theme is set before setup so the page's views can inflate with it.
            it.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        }.setup().get()
        val page = FindParkingFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page, "f0").commitNow()
        waitUntil { zoneIds().isNotEmpty() && rows().isNotEmpty() }
    }

    /**
     * The MapView is found as the first child of the canvas container, not by its own id.
     */
    private val map get() = (activity.findViewById<FrameLayout>(R.id.map_canvas_container).getChildAt(0) as MapView)

    /**
     * Ids are read from the "zones" source's features; with no style or source yet, the list is
     * empty.
     */
    private fun zoneIds() = (map.getMapboxMap().style?.getSource("zones") as GeoJsonSource?)?.features.orEmpty()
        .map { it.getNumberProperty("id").toLong() }

    /**
     * Bottom sheets live in the page's child fragment manager and are looked up by tag.
     */
    private fun sheet(tag: String) = activity.supportFragmentManager.findFragmentByTag("f0")!!.childFragmentManager.findFragmentByTag(tag)

    private fun list(): RecyclerView = activity.findViewById(R.id.recycler_nearby_zones)

    private fun rows(): List<String> = list().let { list ->
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.zone_number)?.text?.toString() ?: (list.getChildAt(it) as TextView).text.toString() }
    }

    /**
     * Takes longitude first, as Point does. It projects the coordinate to a pixel, sends a down
     * and up pair there with the same timestamp, then runs queued main-looper work so the tap is
     * handled.
     */
    private fun tap(lng: Double, lat: Double) {
        val pixel = map.getMapboxMap().pixelForCoordinate(Point.fromLngLat(lng, lat))
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            map.dispatchTouchEvent(MotionEvent.obtain(time, time, it, pixel.x.toFloat(), pixel.y.toFloat(), 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun zonesNearTheLocationReachTheMapAndTheListNearestFirst() {
        open(35.2279, -80.8421)

        assertEquals(listOf(1L, 2L), zoneIds()) // parking mode: the EV-only zone 2001 is not drawn
        // Rows are nearest first, and the EV-only zone is still listed even though the map does
        // not draw it.
        assertEquals(listOf("Charlotte 1201", "Charlotte 2001", "Charlotte 1202"), rows())
    }

    @Test
    fun aTapOnAZoneOpensItsDetailsWhichStartASessionThere() {
        open(35.2279, -80.8421)
        tap(-80.8445, 35.2262)

        // Tapping inside zone 1202 opens its detail sheet.
        val details = sheet("ZONE_DETAIL_BOTTOM_SHEET_FRAGMENT")!!.requireView()
        assertEquals("Zone 1202", details.findViewById<TextView>(R.id.zone_number).text)
        assertEquals("12 of 30 spaces free", details.findViewById<TextView>(R.id.zone_availability).text)
        details.findViewById<View>(R.id.park_button).performClick()
        // The park button starts ControllerActivity on the create-session controller, with the
        // zone serialized as JSON.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ControllerActivity.Companion.Controller.CREATE_SESSION_CONTROLLER, started.getSerializableExtra(ControllerActivity.CONTROLLER_KEY))
        assert(started.getStringExtra(ControllerActivity.BUNDLE_SELECTED_ZONE)!!.contains("\"number\":\"1202\""))
    }

    @Test
    fun parkHereAtAChargingLocationLeadsToItsChargersAndSinceWhenTheUserCharges() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo")) // the device is far from the zones (America/New_York)
        // An ongoing "ocpi_ev" session from an hour ago, whose start time the charger screen must
        // show.
        val charging = server.sessions.park(7, AppClock.now().minusHours(1), null, "ocpi_ev")
        server.account.status = SessionData(registered = true)
        locate(35.2279, -80.8421)
        // Unlike open, this runs the full home screen; pager page 0 holds the find-parking list.
        activity = startHome(server)
        activity.pager()!!.setCurrentItem(0, false)
        waitUntil { activity.findViewById<View>(R.id.recycler_nearby_zones) != null && "Charlotte 2001" in rows() }
        list().getChildAt(rows().indexOf("Charlotte 2001")).performClick()
        waitUntil { sheet("ZONE_DETAIL_BOTTOM_SHEET_FRAGMENT")?.view != null }
        sheet("ZONE_DETAIL_BOTTOM_SHEET_FRAGMENT")!!.requireView().findViewById<View>(R.id.park_button).performClick()
        // The create-session screen is started by hand because Robolectric does not launch started
        // activities; that screen then forwards to the charger details.
        Robolectric.buildActivity(ControllerActivity::class.java, nextControllerIntent()).setup()
        var chargers: Intent? = null
        // Waits for the next started controller intent and keeps it.
        waitUntil { nextControllerIntent()?.let { chargers = it } != null }
        assertEquals(ControllerActivity.Companion.Controller.EV_CHARGING_STATION_DETAILS_CONTROLLER, chargers!!.getSerializableExtra(ControllerActivity.CONTROLLER_KEY))
        val ev = Robolectric.buildActivity(ControllerActivity::class.java, chargers).setup().get()
        waitUntil { ev.window.decorView.find("EVH-1 · Type 2 · 22.0 kW") != null }
        // The expected text is the session start in the zones' New York time, not in the Tokyo
        // device zone.
        val since = charging.startTime.atZoneSameInstant(ZoneId.of("America/New_York")).format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT))
        waitUntil { ev.findViewById<TextView>(R.id.time_text).text.toString() == since }
    }

    @Test
    fun aZoneNumberSearchListsThatZoneAndClearingItBringsTheNearbyZonesBack() {
        open(35.2279, -80.8421)
        val field = activity.findViewById<EditText>(R.id.search_zones_edit_text)

        field.setText("1305")
        waitUntil { rows() == listOf("Charlotte 1305") }
        field.setText("1410") // no availability data: its row shows no icon, though the row may be a recycled one
        waitUntil { rows() == listOf("Charlotte 1410") }
        // The first row's availability icon having no drawable shows that a recycled row was
        // cleared.
        assertNull(list().getChildAt(0).findViewById<ImageView>(R.id.availability_image).drawable)
        field.setText("")
        // Clearing the search restores the nearby list in its original order.
        waitUntil { rows() == listOf("Charlotte 1201", "Charlotte 2001", "Charlotte 1202") }
    }

    @Test
    fun aSearchThatFindsNoZoneSaysSo() {
        open(35.2279, -80.8421)

        activity.findViewById<EditText>(R.id.search_zones_edit_text).setText("9999")
        val message = activity.findViewById<TextView>(R.id.header_message)
        waitUntil { message.text.isNotEmpty() }
        assertEquals("No Charlotte zone matches \"9999\".", message.text.toString())
        // An unmatched search hides the list and explains the result in the header instead.
        assertEquals(View.GONE, list().visibility)
    }

    @Test
    @Config(shadows = [OfflineGeocoder::class])
    fun anAddressSearchListsTheZonesNearThePickedSuggestion() {
        open(35.2279, -80.8421)

        activity.findViewById<EditText>(R.id.search_zones_edit_text).setText("Elizabeth")
        waitUntil { rows() == listOf("1000 Elizabeth Ave, 28204 Charlotte") }
        // Picking the suggestion lists the zones near it, with zone 1305 first, and moves the
        // camera there.
        list().getChildAt(0).performClick()
        waitUntil { rows().firstOrNull() == "Charlotte 1305" }
        assertEquals(-80.8305, map.getMapboxMap().cameraState.center.longitude(), 1e-9)
    }

    @Test
    fun aTapOnAPointOfInterestOpensItsSheet() {
        open(35.2279, -80.8421)
        // A tap on the garage's point opens the point-of-interest sheet rather than a zone sheet.
        tap(-80.8395, 35.2295)

        val poi = sheet("POI_DETAIL_BOTTOM_SHEET_FRAGMENT")!!.requireView()
        assertEquals("Levine Garage", poi.findViewById<TextView>(R.id.name_text).text)
        assertEquals("120", poi.findViewById<TextView>(R.id.spaces_text).text)
    }

    @Test
    fun aTapOnZonesThatOverlapListsThemAll() {
        open(35.2256, -80.8529)
        map.getMapboxMap().setCamera(CameraOptions.Builder().center(Point.fromLngLat(-80.8530, 35.2255)).zoom(19.0).build())
        tap(-80.8530, 35.2255)

        val overlapping = sheet("OVERLAPPING_ZONES_BOTTOM_SHEET_FRAGMENT")!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // The overlapping list fills asynchronously, so the test waits for both rows.
        waitUntil { overlapping.childCount == 2 }
        assertEquals(listOf("Charlotte 1501", "Charlotte 1502"), (0..1).map { overlapping.getChildAt(it).findViewById<TextView>(R.id.zone_number).text.toString() })
    }
}

/** The device's geocoder without a network: every lookup fails, as Geocoder does then. */
@Implements(Geocoder::class)
class OfflineGeocoder {
    /**
     * Only this lookup is replaced; other Geocoder methods keep Robolectric's default behaviour.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = throw IOException("no network")
}
