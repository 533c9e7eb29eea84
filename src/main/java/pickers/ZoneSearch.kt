/*
 * Forwards search text to the picker's filter and clears the filter on close; a null picker does
 * nothing.
 */
package pickers

/** Searches the choices of [picker] for typed text; closing the picker shows them all again. */
class ZoneSearch(private val picker: Picker<*>?) {
    fun search(text: String, closePicker: Boolean = false) {
        picker?.filter(if (closePicker) "" else text)
    }
}
