/*
 * A WorkManager coroutine worker that parses a SessionNotification from its input, suspends until
 * triggerAtMillis, then posts it through SessionNotificationHelper. The companion holds the input
 * key and cancels the pending run.
 */
package io.parking.core.data.session.notifications

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.gson.Gson
import kotlinx.coroutines.delay
import util.SessionNotificationHelper

/**
 * Waits for the reminder of its "configuration" (a [SessionNotification] in JSON) to be due, then
 * tells the user that the session ends soon.
 */
class ActiveSessionCoroutineWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        // A missing configuration makes fromJson return null, so the work fails without notifying.
        val notification = Gson().fromJson(inputData.getString(CONFIGURATION), SessionNotification::class.java) ?: return Result.failure()
        // A trigger time already past gives a negative delay, which returns at once.
        delay(notification.triggerAtMillis - System.currentTimeMillis())
        SessionNotificationHelper.notify(applicationContext, notification)
        return Result.success()
    }

    companion object {
        const val CONFIGURATION = "configuration"

        /** Drops the pending expiry reminder. */
        fun stopService(context: Context?) {
            context ?: return
            // Only work enqueued under this class's full name is matched.
            WorkManager.getInstance(context).cancelUniqueWork(ActiveSessionCoroutineWorker::class.java.name)
        }
    }
}
