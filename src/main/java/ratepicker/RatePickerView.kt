/*
 * Drives a SeekBar whose progress runs opposite to the increments list: progress p shows
 * increments[size - 1 - p]. With stops 60, 30, 15 and the placeholder, progress 0 is the
 * placeholder, 1 is 15 and 3 is 60. Every progress change, from the user or from these setters,
 * reaches the listener through onStop. setRateState must run before the bar moves, because the
 * lookup reads increments.
 */
package ratepicker

import android.content.Context
import android.util.Log
import android.widget.FrameLayout
import android.widget.SeekBar

/**
 * The duration slider of a rate: its left end is the placeholder, its stops the rate's increments
 * from the shortest. Landing on a selectable stop completes a selection; landing on the placeholder
 * reports the stop (onIncrementSelected), for the caller to move on to the minimum.
 */
class RatePickerView(context: Context) : FrameLayout(context) {
    private val bar = SeekBar(context).also { addView(it) }
    private var listener: Listener? = null
    private var logLevel = LogLevel.NONE
    var increments: List<Increment> = emptyList()
        private set

    init {
        bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) = onStop(increments[increments.size - 1 - progress])
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            // Lifting the finger off the bar tells the listener to dismiss the keyboard; by
            // default that does nothing.
            override fun onStopTrackingTouch(seekBar: SeekBar) = listener?.onKeyboardDismiss() ?: Unit
        })
    }

    fun setLogLevel(level: LogLevel) {
        logLevel = level
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /** Shows the state's stops at the placeholder; the listener hears onClear. */
    fun setRateState(state: RateState) {
        increments = state.increments
        // There is one progress step per increment, placeholder included, so the maximum reaches
        // index 0, the longest stop.
        bar.max = increments.size - 1
        // The reset to the placeholder comes first, so a given shortcut then moves off it. The
        // listener hears the shortcut and stop callbacks before onClear.
        setPlaceholder(true)
        (state.selected as? PickerItem.Shortcut)?.let { selectShortcut(it) }
        listener?.onClear()
    }

    /** The create-session scene calls it when its transition ends; the slider is usable from the start on the add-time screens too. */
    fun setPickerEnabled() {
        bar.isEnabled = true
    }

    fun setIncrementIndex(index: Int) {
        // Converts a list index to progress: with four increments, index 0 gives progress 3.
        bar.progress = increments.size - 1 - index
    }

    fun selectShortcut(shortcut: PickerItem.Shortcut) = setDurationMinutes(shortcut.minutes).also { listener?.onShortcutSelected(shortcut) }

    fun setDurationMinutes(minutes: Long) {
        // Minutes not found among the increments leave the bar where it is.
        increments.indexOfFirst { it.minutes == minutes }.takeIf { it >= 0 }?.let { setIncrementIndex(it) }
    }

    fun setPlaceholder(placeholder: Boolean) {
        if (placeholder) bar.progress = 0
    }

    private fun onStop(increment: Increment) {
        if (logLevel == LogLevel.VERBOSE) Log.v("RatePickerView", "stop $increment")
        val listener = listener ?: return
        when {
            // The placeholder is reported as a plain stop and completes no selection.
            !increment.isSelectable -> listener.onIncrementSelected(increment)
            else -> {
                // The last selectable increment is the shortest, so it is reported as the minimum
                // before the selection completes. This branch only runs for a selectable
                // increment, so the search always finds one.
                if (increment == increments.last { it.isSelectable }) listener.onMinimumIncrementSelected(increment)
                listener.onSelectionComplete(increment)
            }
        }
    }

    interface Listener {
        fun onIncrementSelected(increment: Increment)
        fun onMinimumIncrementSelected(increment: Increment)
        fun onSelectionComplete(increment: Increment)
        fun onShortcutSelected(shortcut: PickerItem.Shortcut)
        fun onClear()
        fun onKeyboardDismiss() {}
    }
}
