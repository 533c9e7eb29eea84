/*
 * A vertical LinearLayout whose first child is always the title; every other child is rebuilt from
 * rows on each show or filter call. filter narrows only what draw renders and keeps the rows, so
 * clearing the text brings every row back.
 */
package pickers

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A titled list of choices, one row each; typed text [filter]s the rows to those whose label
 * contains it.
 */
abstract class Picker<T>(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val title = TextView(context)
    private var rows: List<Pair<T, String>> = emptyList()
    private var onClick: (T) -> Unit = {}
    private var filterText = ""
    val hasFilter get() = filterText.isNotEmpty()

    init {
        orientation = VERTICAL
        addView(title)
    }

    fun setTitle(text: String?) {
        title.text = text
    }

    fun filter(text: String) {
        filterText = text
        draw()
    }

    /** Shows [items] labelled by [label]; a tap on one calls [click]. */
    protected fun show(items: List<T>, label: (T) -> String, click: (T) -> Unit) {
        rows = items.map { it to label(it) }
        onClick = click
        draw()
    }

    private fun draw() {
        // Removes every row but the title at index 0, which relies on the title being the first
        // child added.
        removeViews(1, childCount - 1)
        // The match ignores case, and an empty filter keeps every row; "ma" keeps both "Main St"
        // and "Oak Mall".
        rows.filter { it.second.contains(filterText, true) }.forEach { (item, label) ->
            addView(TextView(context).apply {
                text = label
                setPadding(0, PADDING, 0, PADDING)
                // The click passes the row's item, not its label.
                setOnClickListener { onClick(item) }
            })
        }
    }

    interface PickerListener<T> {
        fun onDismissed()
        fun onItemSelected(item: T)
    }

    private companion object {
        const val PADDING = 24
    }
}
