/*
 * Shows a rate's shortcuts as clickable text pills in a row, each pill tagged with its duration. A
 * tap selects that pill and notifies the listener, while setDuration and setSelectedIndex select
 * from code without notifying. reset clears the selection and does notify.
 */
package io.parking.core.ui.widgets.picker.shortcut

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import io.parking.core.data.rate.Rate
import picker.PillPicker
import util.ThemeColors

/** The rate's shortcuts as pills; the one of the picked duration is selected. */
open class ShortcutPicker(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), PillPicker<Rate.Shortcut> {
    /**
     * A LinearLayout is horizontal by default, so the pills form one row.
     */
    private val pills = LinearLayout(context).also { addView(it) }
    private var listener: PillPicker.Listener<Rate.Shortcut>? = null

    override fun setListener(listener: PillPicker.Listener<Rate.Shortcut>?) {
        this.listener = listener
    }

    /**
     * Clears the old pills first; null shortcuts leave the row empty.
     */
    fun setShortcuts(shortcuts: List<Rate.Shortcut>?, isCommercial: Boolean) {
        pills.removeAllViews()
        shortcuts?.forEach { shortcut ->
            pills.addView(TextView(context).apply {
                // Uses the name when the shortcut has no label.
                text = shortcut.label ?: shortcut.name
                // Stored as a Long so that setDuration's comparison with a Long minutes value can
                // match; an Int tag would never equal it. A null duration never matches.
                tag = shortcut.duration?.toLong()
                setTextColor(ThemeColors.accentColor(context, isCommercial))
                setPadding(PADDING, PADDING, PADDING, PADDING)
                setOnClickListener {
                    // Selects this pill before notifying, so the listener sees the new selection.
                    select { pill -> pill === this }
                    listener?.onItemSelected(shortcut)
                }
            })
        }
    }

    /**
     * When no pill has this duration, every pill is deselected and the listener is not called.
     */
    fun setDuration(minutes: Long) = select { it.tag == minutes }

    /** Marks the pill at [index] selected, without telling the listener. */
    fun setSelectedIndex(index: Int) = select { pills.indexOfChild(it) == index }

    /**
     * Unlike the setters, this also tells the listener the selection is cleared.
     */
    fun reset() {
        select { false }
        listener?.onSelectionCleared()
    }

    /**
     * Sets every pill's selected flag, so pills that do not match are cleared; two shortcuts with
     * the same duration would both be selected.
     */
    private fun select(which: (TextView) -> Boolean) = pills.children.forEach { it.isSelected = which(it as TextView) }

    private companion object {
        /**
         * Padding in pixels, since setPadding takes raw pixels.
         */
        const val PADDING = 24
    }
}
