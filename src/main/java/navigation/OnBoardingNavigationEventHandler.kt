package navigation

import android.app.Activity
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import javax.inject.Inject

/** The end of a new account's set-up. */
class OnBoardingNavigationEventHandler @Inject constructor(private val mainNavigationEventHandler: MainNavigationEventHandler) {
    /** Set-up done: the home page; with [addPaymentMethod], the payment methods over it. */
    @Suppress("UNUSED_PARAMETER")
    fun finishOnboarding(router: Router, controller: Controller, addPaymentMethod: Boolean) {
        controller.activity?.let { finish(it, addPaymentMethod) }
    }

    /** The set-up goes on: a payment method is added, over the home page. */
    fun continueOnboarding(router: Router) {
        router.activity?.let { finish(it, true) }
    }

    private fun finish(activity: Activity, addPaymentMethod: Boolean) {
        mainNavigationEventHandler.showLaunchScreen(activity)
        if (addPaymentMethod) mainNavigationEventHandler.showPaymentMethods(activity)
    }
}
