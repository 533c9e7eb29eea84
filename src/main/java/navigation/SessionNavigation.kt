/*
 * Holds one controller and pops that controller's router back stack until it is the top screen
 * again.
 */
package navigation

import com.bluelinelabs.conductor.Controller

/** Moves within the create-session screens of [screen]'s router. */
class SessionNavigation(private val screen: Controller) {
    /** CREATE_SESSION_SCREEN: the screens over [screen] are closed. */
    fun navigateTo(destination: Destination) {
        val router = screen.router
        // Compares by identity, and any destination other than CREATE_SESSION_SCREEN pops nothing;
        // screen must be on its router's back stack.
        while (destination == Destination.CREATE_SESSION_SCREEN && router.backstack.last().controller !== screen) router.popCurrentController()
    }

    enum class Destination { CREATE_SESSION_SCREEN }
}
