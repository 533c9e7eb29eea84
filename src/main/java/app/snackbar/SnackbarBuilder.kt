/*
 * Wraps a text in SnackbarMessage, whose factories differ only in the error flag. A builder shows
 * it as a long snackbar attached to the activity's content view.
 */
package app.snackbar

import android.app.Activity
import com.google.android.material.snackbar.Snackbar

/** A text to show in a snackbar; [isError] when it tells of an error. */
class SnackbarMessage private constructor(val text: String, val isError: Boolean = false) {
    companion object {
        fun create(text: String) = SnackbarMessage(text)

        fun success(text: String) = SnackbarMessage(text)

        fun error(text: String) = SnackbarMessage(text, true)
    }
}

/** Shows a message at the bottom of the activity's content. */
class SnackbarBuilder(private val activity: Activity) {
    private var message: SnackbarMessage? = null

    fun message(message: SnackbarMessage) = apply { this.message = message }

    /**
     * With no message set, an empty snackbar is shown.
     */
    fun show() = Snackbar.make(activity.findViewById(android.R.id.content), message?.text.orEmpty(), Snackbar.LENGTH_LONG).show()
}
