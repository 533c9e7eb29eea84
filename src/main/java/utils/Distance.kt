/*
 * Formats metre distances for display; Locale.US keeps the decimal point a dot.
 */
package utils

import java.util.Locale

/** Metres as feet below a tenth of a mile, else miles. */
fun formatDistanceImperial(meters: Float): String {
    val miles = meters / 1609.344f
    // For example, 100 m is 0.062 mi and shows as "328 ft", while 200 m gives "0.1 mi".
    return if (miles < 0.1f) "${(meters * 3.28084f).toInt()} ft" else String.format(Locale.US, "%.1f mi", miles)
}

/** Metres below a kilometre, else kilometres. */
fun formatDistanceMetric(meters: Float): String =
    if (meters < 1000f) "${meters.toInt()} m" else String.format(Locale.US, "%.1f km", meters / 1000f)
