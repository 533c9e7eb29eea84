/*
 * Wraps the activity result API in an Observable: each subscription registers a one-shot launcher
 * with the activity's registry and launches the system request, then emits one Permission per
 * requested name and completes. The activity must be a ComponentActivity, or the cast throws.
 */
package permissions

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import io.reactivex.Observable

/** A permission and whether the user granted it. */
data class Permission(val name: String, val granted: Boolean)

/** Asks the user for permissions; each answer comes as a [Permission], in the order asked. */
class PermissionRequester(private val activity: Activity) {
    fun request(vararg names: String): Observable<Permission> = Observable.create { emitter ->
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        // The launcher is declared lateinit first because the callback refers to it; unregistering
        // frees KEY for the next request.
        launcher = (activity as ComponentActivity).activityResultRegistry.register(KEY, RequestMultiplePermissions()) { result ->
            launcher.unregister()
            // Names missing from the result map count as denied.
            names.forEach { emitter.onNext(Permission(it, result[it] == true)) }
            emitter.onComplete()
        }
        launcher.launch(arrayOf(*names))
    }

    private companion object {
        const val KEY = "permissions"
    }
}
