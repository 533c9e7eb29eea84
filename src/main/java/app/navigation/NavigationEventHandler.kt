/*
 * Routes the sign-in flow after a code is verified. It either hands the activity to the main
 * navigation handler or replaces the router's stack with the terms screen, and it pops back when
 * the contact is to be changed.
 */
package app.navigation

import app.terms.TermsAndConditionsController
import app.transition.ScreenTransitionHolder
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import io.parking.core.data.auth.AuthService
import javax.inject.Inject
import navigation.MainNavigationEventHandler

/** The sign-in flow's navigation. */
class NavigationEventHandler @Inject constructor(private val mainNavigationEventHandler: MainNavigationEventHandler) {
    /**
     * On from a verified code (sent by [method] to [value], signing in account [userId]): an existing account
     * enters the app, a new one goes on to accept the terms and then set up its profile.
     */
    @Suppress("UNUSED_PARAMETER")
    fun navigateToCode(
        router: Router, method: AuthService.Method, value: String, userId: Long?, isExistingUser: Boolean = false,
        mode: ScreenTransitionHolder.Mode,
    ) {
        // When router.activity is null, nothing happens for an existing user. setRoot replaces the
        // whole back stack, so a new user cannot go back to the code screen. The method, value and
        // userId parameters are not read.
        if (isExistingUser) router.activity?.let(mainNavigationEventHandler::showLaunchScreen)
        else router.setRoot(RouterTransaction.with(TermsAndConditionsController.newInstance()).pushChangeHandler(mode.changeHandler()))
    }

    /** Back to the screen that asked for the phone number or email. */
    fun navigateToChangeContact(router: Router) = router.popCurrentController()
}
