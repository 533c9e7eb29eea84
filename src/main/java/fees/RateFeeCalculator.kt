/*
 * Turns a parking length in minutes into two labels: the local end time and a readable duration.
 * format adds the minutes to the rate's creation time, or to now when there is none, then moves
 * the result into the given zone, or the device's zone, and pairs it with duration's text.
 */
package fees

import android.content.Context
import io.parking.core.R
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

object RateFeeCalculator {
    /** When parking for [minutes] from the rate's time ([createdAt], ISO, else now) ends in [timezone], and for how long. */
    fun format(context: Context, minutes: Long, createdAt: String?, timezone: String?): Pair<String, String> {
        // createdAt must be ISO offset date-time text, or parse throws.
        val start = createdAt?.let { OffsetDateTime.parse(it) } ?: OffsetDateTime.now()
        val end = start.plusMinutes(minutes).atZoneSameInstant(timezone?.let { ZoneId.of(it) } ?: ZoneId.systemDefault())
        // The end time uses the fixed pattern h:mm a, so 14:05 reads as 2:05 PM. duration(90)
        // gives the 1-hour and 30-minute strings, and duration(0) keeps the minute part so that it
        // reads as zero minutes.
        return context.getString(R.string.parking_until, end.format(DateTimeFormatter.ofPattern("h:mm a"))) to duration(context, minutes)
    }

    /** "1 h 30 min", "45 min". */
    fun duration(context: Context, minutes: Long): String = listOfNotNull(
        (minutes / 60).takeIf { it > 0 }?.let { context.getString(R.string.duration_hours, it) },
        (minutes % 60).takeIf { it > 0 || minutes == 0L }?.let { context.getString(R.string.duration_minutes, it) },
    ).joinToString(" ")
}
