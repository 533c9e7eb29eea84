/*
 * Animates camera zoom as a Double under CameraProperty.ZOOM, and both constructors run the
 * optional initializer once the base animator is built.
 */
package app.map.animation

import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import camera.CameraOptions
import camera.CameraProperty

class ZoomAnimator : BaseAnimator<Double> {

  override val anchor: CameraProperty = CameraProperty.ZOOM

  constructor(options: CameraOptions<Double>, initializer: ((ValueAnimator) -> Unit)?) :
    super(CameraEvaluators.DOUBLE_EVALUATOR, options) {
    initializer?.invoke(this)
  }

  /**
   * Same as the first constructor, but a caller-supplied evaluator replaces DOUBLE_EVALUATOR.
   */
  constructor(evaluator: TypeEvaluator<Double>, options: CameraOptions<Double>, initializer: ((ValueAnimator) -> Unit)?) :
    super(evaluator, options) {
    initializer?.invoke(this)
  }
}
