/*
 * Animates the camera center as a Point, with CENTER_EVALUATOR by default, under
 * CameraProperty.CENTER, and runs the caller's initializer once the base animator is built.
 */
package app.map.animation

import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import com.mapbox.geojson.Point
import camera.CameraOptions
import camera.CameraProperty

class CenterAnimator(
  evaluator: TypeEvaluator<Point> = CameraEvaluators.CENTER_EVALUATOR,
  options: CameraOptions<Point>,
  private val enabled: Boolean,
  initializer: ((ValueAnimator) -> Unit)? = null
) : BaseAnimator<Point>(evaluator, options) {
  /**
   * A read-only view of the flag given at construction.
   */
  val isEnabled get() = enabled

  init {
    initializer?.invoke(this)
  }

  override val anchor = CameraProperty.CENTER
}
