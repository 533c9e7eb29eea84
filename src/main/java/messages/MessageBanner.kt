/*
 * A builder-style wrapper around a Material Snackbar. setMessage must run before show, because
 * message is lateinit and show reads it.
 */
package messages

import android.app.Activity
import com.google.android.material.snackbar.Snackbar

/** A message across the bottom of [activity]'s screen; it stays when the panel that showed it closes. */
class MessageBanner(private val activity: Activity) {
    private lateinit var message: UiMessage

    fun setMessage(message: UiMessage) = apply { this.message = message }

    /**
     * Anchored to the activity's content view, so it is not tied to the view of any fragment or
     * controller.
     */
    fun show() = Snackbar.make(activity.findViewById(android.R.id.content), message.text, Snackbar.LENGTH_LONG).show()
}
