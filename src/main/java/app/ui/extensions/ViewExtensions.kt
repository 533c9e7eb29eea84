/*
 * Shows or hides a view; hidden means GONE, so it takes no space.
 */
package app.ui.extensions

import android.view.View
import androidx.core.view.isVisible

fun View.setVisible(visible: Boolean) {
    isVisible = visible
}
