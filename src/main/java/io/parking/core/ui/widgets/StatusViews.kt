/*
 * A loading spinner, and a message with a retry button under it, stacked and centred in one
 * FrameLayout. setState only decides which of them is visible: the EMPTY text is set here, while
 * the error message and image come from showError. The view itself stays visible in every state.
 */
package io.parking.core.ui.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import io.parking.core.R

/** The loading, empty and error states shown in place of a list; the error state offers a retry. */
class StatusViews(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /** Hears the retry of a failed load. */
    fun interface RefreshHandler {
        fun onRetry()
    }

    /**
     * SUCCESS_LOAD hides the spinner, message and retry, but not this view.
     */
    enum class LoadState { SUCCESS_LOAD, EMPTY, LOADING, ERROR }

    private val progress = ProgressBar(context)
    private val message = TextView(context).apply { gravity = Gravity.CENTER }
    private val retry = Button(context).apply { setText(R.string.retry) }

    init {
        addView(progress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            addView(message)
            addView(retry)
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // Starts in LOADING, so a new screen shows the spinner until told otherwise.
        setState(LoadState.LOADING)
    }

    /**
     * Only one handler is kept; a later call replaces the retry click listener.
     */
    fun setRefreshHandler(handler: RefreshHandler) = retry.setOnClickListener { handler.onRetry() }

    fun setState(state: LoadState) {
        progress.isVisible = state == LoadState.LOADING
        // ERROR leaves the message as showError last set it, so showError can run before or after
        // setState(ERROR).
        message.isVisible = state == LoadState.EMPTY || state == LoadState.ERROR
        retry.isVisible = state == LoadState.ERROR
        if (state == LoadState.EMPTY) {
            message.setText(R.string.status_empty)
            // Clears the image an earlier showError left, so EMPTY never shows the error image.
            message.setCompoundDrawables(null, null, null, null)
        }
    }

    /**
     * Changes no visibility; the text shows only in EMPTY or ERROR, and a later setState(EMPTY)
     * overwrites it.
     */
    fun showError(text: String?, image: Drawable?) {
        message.text = text
        // The image goes above the text.
        message.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null)
    }
}
