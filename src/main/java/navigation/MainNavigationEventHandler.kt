package navigation

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.work.WorkManager
import app.findparking.FindParkingFragment2
import app.findparking.MapPoiBottomSheetFragment
import app.findparking.OverlappingZonesBottomSheetFragment
import app.findparking.ZoneDetailsBottomSheetFragment
import io.parking.core.ui.activities.controller.ControllerActivity
import io.parking.core.ui.activities.controller.ControllerActivity.Companion.Controller
import javax.inject.Inject
import preferences.AccountPreferences

/** Opens the app's screens. A screen's controller joins ControllerActivity with its issue. */
class MainNavigationEventHandler @Inject constructor(private val accountPreferences: AccountPreferences) {
    /** False while a routing is due: sign-in is offered once, on the first start. */
    val navigationHandled = MutableLiveData(accountPreferences.signInOffered)

    fun navigate(activity: Activity) {
        accountPreferences.signInOffered = true
        navigationHandled.value = true
        showSignIn(activity)
    }

    fun showSignIn(activity: Activity) = open(activity, Controller.LOGIN_CONTROLLER)

    fun showProfile(activity: Activity) = open(activity, Controller.PROFILE_CONTROLLER)

    fun showPaymentMethods(activity: Activity) = open(activity, Controller.PAYMENT_METHODS_CONTROLLER)

    fun showWallet(activity: Activity) = open(activity, Controller.WALLET_CONTROLLER)

    fun showSmsAlerts(activity: Activity) = open(activity, Controller.SMS_PREFERENCES_CONTROLLER)

    fun showTerms(activity: Activity) = open(activity, Controller.TERMS_CONTROLLER)

    fun showParkingHistory(activity: Activity) = open(activity, Controller.PARKING_HISTORY_CONTROLLER)

    /** Add time to a session (its screen joins with the extend issue). */
    fun showAddTime(activity: Activity, sessionId: Long, isUsingV3RatePicker: Boolean) = activity.startActivity(
        Intent(activity, ControllerActivity::class.java).putExtra(ControllerActivity.CONTROLLER_KEY, Controller.ADD_TIME_CONTROLLER)
            .putExtra(ControllerActivity.BUNDLE_SESSION_ID, sessionId)
            .putExtra(ControllerActivity.BUNDLE_IS_APP_USING_V3_RATEPICKER, isUsingV3RatePicker)
    )

    /** The SMS alerts of a session (its screen joins with the session detail issue). */
    fun showSmsPreferences(activity: Activity, sessionId: Long) = activity.startActivity(
        Intent(activity, ControllerActivity::class.java).putExtra(ControllerActivity.CONTROLLER_KEY, Controller.SMS_PREFERENCES_CONTROLLER)
            .putExtra(ControllerActivity.BUNDLE_SESSION_ID, sessionId)
    )

    /** Stops the account's background work and starts the app again (the sign-in issue adds the log-out call). */
    fun signOut(activity: Activity) {
        WorkManager.getInstance(activity).cancelAllWork()
        showLaunchScreen(activity)
    }

    fun showLaunchScreen(activity: Activity) {
        val launch = activity.packageManager.getLaunchIntentForPackage(activity.packageName) ?: return
        activity.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    /** The find-parking sheets: each replaces what [container] shows. */
    fun showNearbyZones(fragmentManager: FragmentManager, container: View) =
        showSheet(fragmentManager, container, FindParkingFragment2(), "NEARBY_ZONES_FRAGMENT")

    fun showZoneDetails(fragmentManager: FragmentManager, container: View) =
        showSheet(fragmentManager, container, ZoneDetailsBottomSheetFragment(), "ZONE_DETAIL_BOTTOM_SHEET_FRAGMENT")

    fun showPoiDetails(fragmentManager: FragmentManager, container: View) =
        showSheet(fragmentManager, container, MapPoiBottomSheetFragment(), "POI_DETAIL_BOTTOM_SHEET_FRAGMENT")

    fun showOverlappingZones(fragmentManager: FragmentManager, container: View) =
        showSheet(fragmentManager, container, OverlappingZonesBottomSheetFragment(), "OVERLAPPING_ZONES_BOTTOM_SHEET_FRAGMENT")

    private fun showSheet(fragmentManager: FragmentManager, container: View, fragment: Fragment, tag: String) {
        fragmentManager.beginTransaction().replace(container.id, fragment, tag).commit()
    }

    private fun open(activity: Activity, controller: Controller) = activity.startActivity(
        Intent(activity, ControllerActivity::class.java).putExtra(ControllerActivity.CONTROLLER_KEY, controller)
    )
}
