/*
 * Shows a zone's spaces through Picker's show, labelled by each space's number. A picked space
 * goes to the listener set with setListener.
 */
package io.parking.core.ui.widgets.picker.space

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.core.view.children
import io.parking.core.data.space.Space
import pickers.Picker
import util.ThemeColors

/** The spaces of a zone to pick from. */
class SpacePicker(context: Context, attrs: AttributeSet?) : Picker<Space>(context, attrs) {
    /**
     * Until setListener is called, picks are ignored.
     */
    private var listener: PickerListener<Space>? = null

    fun setListener(listener: PickerListener<Space>) {
        this.listener = listener
    }

    /**
     * An empty list still goes through show, so the picker is refreshed rather than left as
     * before.
     */
    fun setItems(spaces: List<Space>) = show(spaces, { it.number }) { listener?.onItemSelected(it) }

    /** The spaces, in the accent colour of a business ([isCommercial]) zone or a public one. */
    fun showSpaces(spaces: List<Space>?, isCommercial: Boolean) {
        setItems(spaces.orEmpty())
        // Colours every child after the first, casting each one to TextView; a child of another
        // type would throw here.
        children.drop(1).forEach { (it as TextView).setTextColor(ThemeColors.accentColor(context, isCommercial)) }
    }
}
