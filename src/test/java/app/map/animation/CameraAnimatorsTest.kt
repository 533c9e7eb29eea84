/*
 * Checks the camera animators under Robolectric: setCurrentPlayTime seeks within the duration by
 * hand, and idling the main looper runs a started animator to its end.
 */
package app.map.animation

import android.os.Looper
import camera.CameraOptions
import camera.CameraProperty
import com.mapbox.geojson.Point
import com.mapbox.maps.EdgeInsets
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CameraAnimatorsTest {
  @Test
  fun centerAnimatorMovesFromStartToTarget() {
    val animator = CenterAnimator(
      options = CameraOptions(Point.fromLngLat(10.0, 20.0), startValue = Point.fromLngLat(0.0, 0.0)),
      enabled = true
    ) { it.duration = 1000 }
    // 500 of the 1000 ms duration is the halfway point, so the value lies midway from (0, 0) to
    // (10, 20), which is (5, 10).
    animator.setCurrentPlayTime(500)
    val mid = animator.animatedValue as Point
    assertEquals(5.0, mid.longitude(), 1e-6)
    assertEquals(10.0, mid.latitude(), 1e-6)
    animator.start()
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(Point.fromLngLat(10.0, 20.0), animator.animatedValue)
  }

  @Test
  fun evaluatorsInterpolateLinearly() {
    val p = CameraEvaluators.CENTER_EVALUATOR.evaluate(0.25f, Point.fromLngLat(-10.0, 40.0), Point.fromLngLat(10.0, 48.0))
    assertEquals(-5.0, p.longitude(), 1e-9)
    assertEquals(42.0, p.latitude(), 1e-9)
    assertEquals(12.5, CameraEvaluators.DOUBLE_EVALUATOR.evaluate(0.25f, 10.0, 20.0), 1e-9)
    // Each side moves a quarter of its distance: top 0 to 40 gives 10, left 4 to 8 gives 5, bottom
    // 8 to 0 gives 6, and right stays 12.
    val e = CameraEvaluators.PADDING_EVALUATOR.evaluate(0.25f, EdgeInsets(0.0, 4.0, 8.0, 12.0), EdgeInsets(40.0, 8.0, 0.0, 12.0))
    assertEquals(listOf(10.0, 5.0, 6.0, 12.0), listOf(e.top, e.left, e.bottom, e.right))
  }

  @Test
  fun zoomAnimatorAnchorIsSetBeforeItsInitializer() {
    var seen: CameraProperty? = null
    // The initializer records anchor, which proves anchor is already ZOOM when it runs; half the
    // default duration then gives 2.0, midway from 1.0 to 3.0.
    val animator = ZoomAnimator(CameraOptions(1.0, 3.0)) { seen = (it as BaseAnimator<*>).anchor }
    animator.setCurrentPlayTime(animator.duration / 2)
    assertEquals(CameraProperty.ZOOM, seen)
    assertEquals(2.0, animator.animatedValue as Double, 1e-9)
  }
}
