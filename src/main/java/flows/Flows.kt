/*
 * Fragment extensions that start ControllerActivity with a controller key in the intent, choosing
 * the gated-parking or the EV charging controller. startEligibleUserFlow also sends the onboarding
 * flag with the gated-parking key.
 */
package flows

import android.content.Intent
import androidx.fragment.app.Fragment
import io.parking.core.ui.activities.controller.ControllerActivity
import io.parking.core.ui.activities.controller.ControllerActivity.Companion.Controller

/** A permission a flow asks for before it goes on. */
class PermissionRequest

/** Gated parking: the gated-parking screen. */
fun Fragment.startGatedParkingFlow() = open(Controller.GATED_PARKING_CONTROLLER)

/** EV charging: the EV charging screen. */
fun Fragment.startEvChargingFlow() = open(Controller.EV_CHARGING_CONTROLLER)

/** Gated access for a user who may use it: the gated-parking screen, with its onboarding when [onboarding]. */
fun Fragment.startEligibleUserFlow(onboarding: Boolean) = startActivity(
    Intent(activity, ControllerActivity::class.java).putExtra(ControllerActivity.CONTROLLER_KEY, Controller.GATED_PARKING_CONTROLLER)
        .putExtra(ControllerActivity.BUNDLE_ONBOARDING, onboarding)
)

/**
 * Shared by the gated-parking and EV flows. The intent carries only the controller key, so no
 * onboarding extra is set.
 */
private fun Fragment.open(controller: Controller) =
    startActivity(Intent(activity, ControllerActivity::class.java).putExtra(ControllerActivity.CONTROLLER_KEY, controller))
