/*
 * A horizontal progress bar that is always indeterminate; start and hide only toggle its
 * visibility.
 */
package io.parking.core.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** A thin endless progress bar shown while a step loads. */
class LoaderBar(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal) {
    /**
     * The horizontal style is passed as the default style attribute, and indeterminate mode makes
     * it animate without a progress value.
     */
    init {
        isIndeterminate = true
    }

    fun start() {
        visibility = VISIBLE
    }

    fun hide() {
        visibility = GONE
    }
}
