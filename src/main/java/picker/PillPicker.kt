/*
 * Contract for a single-selection pill row that reports a picked item or a cleared selection.
 */
package picker

/** A row of pills, one of which may be selected. */
interface PillPicker<T> {
    fun setListener(listener: Listener<T>?)

    interface Listener<T> {
        fun onItemSelected(item: T)
        fun onSelectionCleared()
    }
}
