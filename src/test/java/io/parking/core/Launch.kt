/*
 * Test helpers that start the app the way the launcher would and drive Robolectric's main looper.
 * useServer and launchApp point the API client at a StubServer and keep at most one launcher
 * resumed. locate fakes a GPS fix, waitUntil polls while the server answers on another thread, and
 * the view helpers search the view tree for the pager and for shown texts.
 */
package io.parking.core

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.widget.ViewPager2
import di.Injector
import io.parking.server.StubServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Points the app's API client at [server]. */
fun useServer(server: StubServer) {
    val app = RuntimeEnvironment.getApplication()
    // This is the default shared preferences file name. commit writes synchronously, so the URL is
    // in place before the app reads it.
    app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE).edit()
        .putString(Injector.API_BASE_URL, server.url).commit()
}

/** The launcher activity started last; stopped when the next starts, so its pages observe process-wide state (PagerNotificationHolder) no longer. */
private var launched: ActivityController<out Activity>? = null

/** Points the app at [server] and starts its launcher activity, as the home screen does. */
fun launchApp(server: StubServer): ActivityController<out Activity> {
    // Only a launcher that is still resumed is paused and stopped; one that a caller already
    // stopped is left as it is.
    launched?.takeIf { (it.get() as ComponentActivity).lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) }?.pause()?.stop()
    useServer(server)
    val app = RuntimeEnvironment.getApplication()
    // Fails here if the manifest declares no launcher activity for the package.
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val launcher = Class.forName(intent.component!!.className) as Class<out Activity>
    return Robolectric.buildActivity(launcher, intent).setup().also { launched = it }
}

/** The device is at [lat], [lng], and the app may know it. */
fun locate(lat: Double, lng: Double) {
    val app = RuntimeEnvironment.getApplication()
    // The permission is granted before the fix is set, so the app's permission check passes when
    // it asks for a location.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat
        longitude = lng
        time = System.currentTimeMillis()
    })
}

/** Runs the main looper until [done] holds (the stub server answers on its own thread). */
fun waitUntil(done: () -> Boolean) {
    // The deadline is ten seconds of wall time; once it passes, check throws IllegalStateException
    // with the message "timed out".
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // idle runs only the tasks due now and does not advance the looper's clock. The sleep
        // gives the server thread time to answer between polls.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** The launcher's ViewPager2 once it has its pages. */
fun Activity.pager(): ViewPager2? = window.decorView.find()?.takeIf { it.adapter != null }

/**
 * A depth-first search in child order that returns the first ViewPager2 found, or null when there
 * is none.
 */
private fun View.find(): ViewPager2? =
    this as? ViewPager2 ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).find() } }

/** The texts shown under [this]. */
fun View.texts(): List<String> = when {
    // isShown also looks at ancestors, so a hidden container drops its whole subtree.
    !isShown -> emptyList()
    this is TextView -> listOf(text.toString())
    this is ViewGroup -> children.flatMap { it.texts() }.toList()
    else -> emptyList()
}

/** [this] or the view under it whose text is [text]. */
fun View.withText(text: String): View? =
    if (this is TextView && this.text == text) this else (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.withText(text) }
