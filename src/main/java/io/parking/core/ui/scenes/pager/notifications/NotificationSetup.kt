/*
 * Registers the sessions notification channel; notifications posted on Android 8 and above must
 * name SESSIONS_CHANNEL.
 */
package io.parking.core.ui.scenes.pager.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.lifecycle.LifecycleOwner
import io.parking.core.R

/** The app's notification channels. */
object NotificationSetup {
    /**
     * The channel id that notifications for sessions are posted with.
     */
    const val SESSIONS_CHANNEL = "sessions"

    /** Creates the channels (again, harmlessly) each time the pager starts. */
    @Suppress("UNUSED_PARAMETER")
    fun setup(context: Context, lifecycleOwner: LifecycleOwner) {
        // Notification channels exist only from API 26; older versions post without one.
        if (Build.VERSION.SDK_INT < 26) return
        val channel = NotificationChannel(SESSIONS_CHANNEL, context.getString(R.string.notification_channel_sessions), NotificationManager.IMPORTANCE_DEFAULT)
        // Creating a channel whose id already exists only updates its name, so repeated calls keep
        // the user's settings for it.
        context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
    }
}
