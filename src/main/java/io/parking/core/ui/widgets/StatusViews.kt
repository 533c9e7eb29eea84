package io.parking.core.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class StatusViews(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /** Hears the retry of a failed load. */
    fun interface RefreshHandler {
        fun onRetry()
    }
}
