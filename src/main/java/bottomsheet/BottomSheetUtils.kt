/*
 * Holds one process-wide offset value in a singleton, which reset sets back to zero.
 */
package bottomsheet

/** Sheet-wide state of the find-parking sheets: the offset the map keeps clear below its centre. */
object BottomSheetUtils {
    var offset = 0

    /** Back to no offset, when the nearby sheet leaves its half-expanded rest. */
    fun reset() {
        offset = 0
    }
}
