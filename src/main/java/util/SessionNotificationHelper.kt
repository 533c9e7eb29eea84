/*
 * Schedules, cancels and shows reminders for parking sessions. schedule enqueues one WorkManager
 * job per session, named from its id, that carries the notification as JSON for
 * ActiveSessionCoroutineWorker, and cancel drops that job by the same name. notify builds the
 * visible alert after creating its channel, and uses the session id as the notification id so each
 * session keeps a single alert.
 */
package util

import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.google.gson.Gson
import io.parking.core.R
import io.parking.core.data.session.notifications.ActiveSessionCoroutineWorker
import io.parking.core.data.session.notifications.SessionNotification
import java.util.concurrent.TimeUnit
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

/** Session reminders: scheduled with WorkManager, one per session, and shown as notifications. */
object SessionNotificationHelper {
    /**
     * Channel id shared by channel creation and every reminder notification.
     */
    private const val CHANNEL = "session_reminders"

    fun schedule(context: Context, notification: SessionNotification) {
        val request = OneTimeWorkRequest.Builder(ActiveSessionCoroutineWorker::class.java)
            .setInitialDelay(notification.triggerAtMillis - System.currentTimeMillis(), TimeUnit.MILLISECONDS)
            .setInputData(workDataOf(ActiveSessionCoroutineWorker.CONFIGURATION to Gson().toJson(notification)))
            .build()
        // REPLACE means scheduling a session again supersedes its pending reminder rather than
        // adding a second one.
        WorkManager.getInstance(context).enqueueUniqueWork(workName(notification), ExistingWorkPolicy.REPLACE, request)
    }

    fun cancel(context: Context, notification: SessionNotification) {
        WorkManager.getInstance(context).cancelUniqueWork(workName(notification))
    }

    /** Tells that the session ends soon; a tap opens the app. */
    fun notify(context: Context, notification: SessionNotification) {
        val manager = NotificationManagerCompat.from(context)
        // The channel must exist before posting on Android 8 and later; creating it again with the
        // same id does not make a duplicate.
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL, NotificationManagerCompat.IMPORTANCE_HIGH)
                .setName(context.getString(R.string.session_reminder_channel)).build()
        )
        // The end time is shown in the session's own zone when one is given, else in the device's
        // zone.
        val zone = notification.timeZone?.let { ZoneId.of(it) } ?: ZoneId.systemDefault()
        val endTime = notification.endTime.atZoneSameInstant(zone).format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT))
        // May be null, in which case the notification has no tap action.
        val open = context.packageManager.getLaunchIntentForPackage(context.packageName)
        manager.notify(
            notification.sessionId.toInt(),
            NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle(context.getString(R.string.session_reminder_title))
                .setContentText(context.getString(R.string.session_reminder_text, notification.zoneNumber ?: "", endTime))
                .setContentIntent(open?.let { PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE) })
                .setAutoCancel(true)
                .build()
        )
    }

    private fun workName(notification: SessionNotification) = "session_reminder_${notification.sessionId}"
}
