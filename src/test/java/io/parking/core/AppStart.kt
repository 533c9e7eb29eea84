/*
 * Captures what the app looks like at launch, for viewing rather than checking. It starts the
 * launcher against a fresh stub server and saves the first screen. It then turns the pager to its
 * last page and saves that screen too.
 */
package io.parking.core

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import io.parking.server.StubServer
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start (README): `mvn -B test -Dtest=AppStart` runs the launcher under Robolectric
 * with the stub server, and writes the first screen to target/start.png and the Account page to
 * target/start-account.png. Not a test of the suite (its name is not *Test).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    @Test
    fun start() = StubServer().use { server ->
        server.log("listening at ${server.url}")
        val activity = launchApp(server).get()
        // pager() is non-null only once the pager has an adapter, so the first screenshot waits
        // for the pages to exist.
        waitUntil { activity.pager() != null }
        screenshot(activity.window.decorView, "target/start.png")
        // The last page is at itemCount - 1, which is index 1 for a guest's two pages. Scrolling
        // without animation, followed by an idle, lays it out before the capture.
        activity.pager()!!.setCurrentItem(activity.pager()!!.adapter!!.itemCount - 1, false)
        shadowOf(Looper.getMainLooper()).idle()
        screenshot(activity.window.decorView, "target/start-account.png")
    }

    private fun screenshot(view: View, path: String) {
        // The decor view must be laid out already, since a zero width or height makes createBitmap
        // throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target directory must exist or
        // the stream cannot be opened. The quality argument has no effect on lossless PNG.
        File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${File(path).absolutePath}")
    }
}
