/*
 * Puts an optional disclaimer dialog in front of an action.
 */
package util

import android.content.Context
import androidx.appcompat.app.AlertDialog
import io.parking.core.R

/** Runs [action] at once, or once the user accepts the disclaimer when [showDisclaimer] is set. */
fun runAfterConfirmation(context: Context, showDisclaimer: Boolean?, action: () -> Unit) {
    // Null counts as false, so the action runs at once.
    if (showDisclaimer != true) return action()
    // Only Accept runs the action; cancelling or dismissing the dialog drops it.
    AlertDialog.Builder(context)
        .setTitle(R.string.disclaimer_title)
        .setMessage(R.string.disclaimer_text)
        .setPositiveButton(R.string.disclaimer_accept) { _, _ -> action() }
        .setNegativeButton(R.string.cancel, null)
        .show()
}
