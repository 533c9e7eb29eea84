/*
 * Writes each event as one info log line under the "Analytics" tag. The line is prefixed with the
 * simple class name of the context the instance was built with, for example "MainActivity:
 * reload_tapped". Null params add nothing after the name.
 */
package analytics

import android.content.Context
import android.os.Bundle
import android.util.Log
import javax.inject.Inject

/** The app's analytics: events go to the log, tagged with the screen (context) that sent them. */
class Analytics @Inject constructor(context: Context) {
    private val source = context.javaClass.simpleName

    fun logEvent(name: String, params: Bundle? = null) {
        Log.i(TAG, "$source: $name ${params ?: ""}")
    }

    companion object {
        const val TAG = "Analytics"
    }
}
