/*
 * The data the rate picker works on. convert orders a rate's increments longest first and puts an
 * unselectable placeholder last, the order RatePickerView relies on. For rates of 15, 60 and 30
 * minutes it gives 60, 30, 15, then the placeholder.
 */
package ratepicker

import io.parking.core.data.rate.Rate

/**
 * VERBOSE makes RatePickerView log every stop it lands on.
 */
enum class LogLevel { NONE, VERBOSE }

/**
 * One stop of the rate picker: [minutes] of parking for [fees]; [shortcut] names the rate shortcut
 * of that duration ("" if none). The placeholder stop (value 0) cannot be selected.
 */
data class Increment(val value: Long, val minutes: Long, val fees: Float?, val isSelectable: Boolean, val shortcut: String)

sealed interface PickerItem {
    data class Shortcut(val minutes: Long) : PickerItem
}

/** What the rate picker offers ([increments]) and what it has [selected]. */
class RateState(val increments: List<Increment>, val selected: PickerItem?)

/** The rate's increments, longest first, then the placeholder; a rate without increments throws. */
fun Rate.convert(): List<Increment> = increments!!.rates.sortedByDescending { it.increment }.map { rate ->
    Increment(rate.increment, rate.increment, rate.fees.parkingFee, true, shortcuts?.firstOrNull { it.duration?.toLong() == rate.increment }?.label.orEmpty())
} + Increment(0, 0, null, false, "")

/**
 * Throws when the shortcut has no duration.
 */
fun Rate.Shortcut.toPickerShortcut() = PickerItem.Shortcut(duration!!.toLong())
