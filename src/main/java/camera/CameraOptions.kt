package camera

/**
 * Values a camera animator runs through: from [startValue] (when given) over [targets].
 * [owner] names who started the animation.
 */
class CameraOptions<T>(vararg val targets: T, val startValue: T? = null, val owner: String? = null)
