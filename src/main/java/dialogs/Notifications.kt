/*
 * Shows a SessionFragment's notifications in one AlertDialog whose body joins the messages, with a
 * single OK button that only closes it.
 */
package dialogs

import androidx.appcompat.app.AlertDialog
import io.parking.core.data.zone.Notification
import io.parking.core.data.zone.Zone
import parking.zone.state.SessionFragment
import parking.zone.state.SessionFragment.NotificationStyle

/**
 * The zone's (or space's) [notifications] in a dialog titled [title]; warnings and errors carry the
 * alert icon. [cancelable]: it may be dismissed without its button.
 */
fun SessionFragment.showNotifications(
    zone: Zone?, title: String, notifications: List<Notification>, style: NotificationStyle, cancelable: Boolean = false, sessionId: Long? = null,
) {
    // A fragment with no activity shows nothing.
    val activity = activity ?: return
    // An empty list shows nothing, but a list whose messages are all null still shows a dialog
    // with an empty body.
    if (notifications.isEmpty()) return
    // The zone's name takes priority over title whenever a zone is given, and the messages are
    // separated by a blank line.
    AlertDialog.Builder(activity)
        .setTitle(zone?.name ?: title)
        .setMessage(notifications.mapNotNull { it.message }.joinToString("\n\n"))
        .apply { if (style != NotificationStyle.DEFAULT) setIcon(android.R.drawable.ic_dialog_alert) }
        .setCancelable(cancelable)
        .setPositiveButton(android.R.string.ok, null)
        .show()
}
