/*
 * Holds double-precision constants computed once: ln 2, machine epsilon, and its square and fourth
 * roots with their reciprocals.
 */
package app.math

internal object MathConstants {
    @JvmField
    val LN2: Double = Math.log(2.0)

    /**
     * Math.ulp(1.0) is 2^-52, so SQRT_EPSILON is 2^-26 and SQRT_SQRT_EPSILON is 2^-13.
     */
    @JvmField
    val EPSILON: Double = Math.ulp(1.0)

    @JvmField
    val SQRT_EPSILON: Double = Math.sqrt(EPSILON)

    @JvmField
    val SQRT_SQRT_EPSILON: Double = Math.sqrt(SQRT_EPSILON)

    @JvmField
    val INV_SQRT_EPSILON: Double = 1.0 / SQRT_EPSILON
    @JvmField
    val INV_SQRT_SQRT_EPSILON: Double = 1.0 / SQRT_SQRT_EPSILON
}
