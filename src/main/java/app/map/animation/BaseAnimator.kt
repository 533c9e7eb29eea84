/*
 * Base for camera animators: it seeds the ValueAnimator's keyframes from CameraOptions and
 * installs the type evaluator, leaving subclasses to name the camera property they drive.
 */
package app.map.animation

import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import camera.CameraOptions
import camera.CameraProperty

/**
 * A ValueAnimator over the values of [options], interpolated by the evaluator.
 * Subclasses may set [anchor] after this constructor, so it is not read here.
 */
abstract class BaseAnimator<T>(evaluator: TypeEvaluator<T>, val options: CameraOptions<T>) : ValueAnimator() {
  abstract val anchor: CameraProperty

  init {
    // The start value, when present, becomes the first keyframe, followed by every target in
    // order. Without one, the animator runs between the targets alone.
    setObjectValues(*(listOfNotNull<Any>(options.startValue) + options.targets).toTypedArray())
    setEvaluator(evaluator)
  }
}
