/*
 * Returns the current date-time, at the system default zone's offset, on every call.
 */
package clock

import org.threeten.bp.OffsetDateTime

/** The app's clock. */
object AppClock {
    fun now(): OffsetDateTime = OffsetDateTime.now()
}
