// Stands in for Google Pay's result helper (com.google.android.gms.wallet.AutoResolveHelper): the task's outcome
// comes back through the activity's pending result for the request code (where the system makes one), as
// RESULT_CANCELED when the task was cancelled and RESULT_ERROR when it failed.
package com.google.android.gms.wallet

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import com.google.android.gms.tasks.Task

object AutoResolveHelper {
    const val RESULT_ERROR = 1

    @JvmStatic
    fun <T> resolveTask(task: Task<T>, activity: Activity, requestCode: Int) {
        task.addOnCompleteListener {
            // A successful task sends nothing, while Google's helper returns RESULT_OK with the
            // data.
            if (!it.isSuccessful) activity.createPendingResult(requestCode, Intent(), PendingIntent.FLAG_ONE_SHOT)
                ?.send(if (it.isCanceled) Activity.RESULT_CANCELED else RESULT_ERROR)
        }
    }
}
