/*
 * Animates camera padding as EdgeInsets with the fixed padding evaluator under
 * CameraProperty.PADDING, then lets the optional initializer configure the built animator.
 */
package app.map.animation

import android.animation.ValueAnimator
import com.mapbox.maps.EdgeInsets
import camera.CameraOptions
import camera.CameraProperty

class PaddingAnimator(
  options: CameraOptions<EdgeInsets>,
  initializer: ((ValueAnimator) -> Unit)?
) : BaseAnimator<EdgeInsets>(CameraEvaluators.PADDING_EVALUATOR, options) {
  init {
    initializer?.invoke(this)
  }

  override val anchor = CameraProperty.PADDING
}
