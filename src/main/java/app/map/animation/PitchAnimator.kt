/*
 * Animates camera pitch as a Double with the shared double evaluator under CameraProperty.PITCH,
 * then runs the optional initializer on the animator.
 */
package app.map.animation

import android.animation.ValueAnimator
import camera.CameraOptions
import camera.CameraProperty

class PitchAnimator(
  options: CameraOptions<Double>,
  initializer: ((ValueAnimator) -> Unit)?
) : BaseAnimator<Double>(CameraEvaluators.DOUBLE_EVALUATOR, options) {
  init {
    initializer?.invoke(this)
  }

  override val anchor = CameraProperty.PITCH
}
