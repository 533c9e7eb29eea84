/*
 * Onboarding navigation. Screens shared with the rest of the app go through
 * MainNavigationEventHandler, and onboarding-only screens are pushed on the given router.
 * Finishing restarts the app from its launch intent and, when asked, opens the payment methods
 * activity on top. The card picker reuses the payment list, offering only credit cards, in
 * onboarding mode.
 */
package navigation

import android.app.Activity
import app.payments.PaymentListFragment
import app.wallet.onboarding.WalletOnboardingFragment
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import javax.inject.Inject
import payment.PaymentMethod

/** The steps of a new account's set-up. */
class OnBoardingNavigationEventHandler @Inject constructor(private val mainNavigationEventHandler: MainNavigationEventHandler) {
    /** Set-up done: the home page; with [addPaymentMethod], the payment methods over it. */
    @Suppress("UNUSED_PARAMETER")
    fun finishOnboarding(router: Router, controller: Controller, addPaymentMethod: Boolean) {
        // Nothing happens when the controller is no longer attached to an activity.
        controller.activity?.let { finish(it, addPaymentMethod) }
    }

    /** After the profile, with no card yet: a wallet offer and its payment method. */
    fun continueOnboarding(router: Router) = router.pushController(RouterTransaction.with(WalletOnboardingFragment()))

    /**
     * The same onboarding-mode payment list as MainNavigationEventHandler.openPayment.
     */
    fun openPayment(router: Router, parent: Controller, selected: PaymentMethod?, paymentMethods: List<String>?) =
        mainNavigationEventHandler.openPayment(router, parent, selected, paymentMethods)

    /**
     * The card picker: the payment list for cards, where + adds one (the card screen lists the brands the back end takes). The card
     * tapped comes back through PaymentSharedViewModel.selectCard; the caller pays with it if it is of the [acceptedCards] brands.
     */
    @Suppress("UNUSED_PARAMETER")
    fun openCardPicker(router: Router, acceptedCards: List<String>) = router.pushController(RouterTransaction.with(
        PaymentListFragment.newInstance(setupProfileScreenDuringOnboarding = true, selectedMethod = null, offerPaymentOptions = listOf("credit_card"))
    ))

    /**
     * The order matters here. The launch screen clears the task first, then payment methods start,
     * so they sit above the home page. When there is no launch intent, payment methods still open.
     */
    private fun finish(activity: Activity, addPaymentMethod: Boolean) {
        mainNavigationEventHandler.showLaunchScreen(activity)
        if (addPaymentMethod) mainNavigationEventHandler.showPaymentMethods(activity)
    }
}
