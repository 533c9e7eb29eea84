/*
 * Styles an ImageView for flags and lets its bounds follow the image's aspect ratio.
 */
package app.flags

import android.widget.ImageView

/** Shows a flag whole, centred in its view. */
fun ImageView.applyFlagStyle() {
    scaleType = ImageView.ScaleType.CENTER_INSIDE
    adjustViewBounds = true
}
