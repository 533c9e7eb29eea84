package app.transition

import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler

/** The screen changes of the sign-in flow. */
object ScreenTransitionHolder {
    /** Enter: into an account's screens (a fade); Create: on to set an account up (a slide). */
    enum class Mode(val changeHandler: () -> ControllerChangeHandler) { Enter(::FadeChangeHandler), Create(::HorizontalChangeHandler) }
}
