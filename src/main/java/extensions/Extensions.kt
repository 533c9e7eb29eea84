/*
 * One View extension that turns off both focus modes together.
 */
package extensions

import android.view.View

/** Takes the view out of focus: it can no longer take it, by key or by touch. */
fun View.disableFocus() {
    isFocusable = false
    isFocusableInTouchMode = false
}
