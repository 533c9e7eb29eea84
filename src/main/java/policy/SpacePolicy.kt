/*
 * Shows the policy text in a plain dialog whose OK button only dismisses it.
 */
package policy

import androidx.appcompat.app.AlertDialog
import io.parking.core.R
import parking.zone.state.SessionFragment

/** The space's rules in a sheet; without a screen to show them on, [onError]. */
fun SessionFragment.showSpacePolicy(policy: String, onError: () -> Unit) {
    // A detached fragment has no activity, so only onError runs.
    val activity = activity ?: return onError()
    AlertDialog.Builder(activity).setTitle(R.string.space_policy).setMessage(policy).setPositiveButton(android.R.string.ok, null).show()
}
