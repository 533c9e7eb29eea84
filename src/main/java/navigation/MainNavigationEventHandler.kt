package navigation

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.work.WorkManager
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

    /** Stops the account's background work and starts the app again (the sign-in issue adds the log-out call). */
    fun signOut(activity: Activity) {
        WorkManager.getInstance(activity).cancelAllWork()
        showLaunchScreen(activity)
    }

    fun showLaunchScreen(activity: Activity) {
        val launch = activity.packageManager.getLaunchIntentForPackage(activity.packageName) ?: return
        activity.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    private fun open(activity: Activity, controller: Controller) = activity.startActivity(
        Intent(activity, ControllerActivity::class.java).putExtra(ControllerActivity.CONTROLLER_KEY, controller)
    )
}
