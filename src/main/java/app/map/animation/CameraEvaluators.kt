/*
 * Linear interpolation for camera animation values. A scalar evaluator is applied per component by
 * the point and edge-inset evaluators.
 */
package app.map.animation

import android.animation.TypeEvaluator
import com.mapbox.geojson.Point
import com.mapbox.maps.EdgeInsets

/** Linear evaluators for the camera values. */
object CameraEvaluators {
  /**
   * Example: fraction 0.25 from 10.0 to 20.0 gives 12.5. Fractions outside 0 to 1 extrapolate past
   * the ends.
   */
  val DOUBLE_EVALUATOR = TypeEvaluator<Double> { f, start, end -> start + f * (end - start) }

  /**
   * Longitude and latitude are interpolated independently, so going from 170 to -170 passes
   * through 0 rather than across the antimeridian.
   */
  val CENTER_EVALUATOR = TypeEvaluator<Point> { f, start, end ->
    Point.fromLngLat(
      DOUBLE_EVALUATOR.evaluate(f, start.longitude(), end.longitude()),
      DOUBLE_EVALUATOR.evaluate(f, start.latitude(), end.latitude())
    )
  }

  val PADDING_EVALUATOR = TypeEvaluator<EdgeInsets> { f, start, end ->
    EdgeInsets(
      DOUBLE_EVALUATOR.evaluate(f, start.top, end.top),
      DOUBLE_EVALUATOR.evaluate(f, start.left, end.left),
      DOUBLE_EVALUATOR.evaluate(f, start.bottom, end.bottom),
      DOUBLE_EVALUATOR.evaluate(f, start.right, end.right)
    )
  }
}
