/*
 * Writes one debug log line under the tag "parking" with the controller's simple class name.
 */
package base

import android.util.Log
import com.bluelinelabs.conductor.Controller

/** Logs the screens whose views are destroyed. */
object ControllerLifecycleTracker {
    fun onDestroyed(controller: Controller) {
        Log.d("parking", "${controller.javaClass.simpleName} view destroyed")
    }
}
