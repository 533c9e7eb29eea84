/*
 * Builds a bottom sheet dialog from a title and string rows set beforehand. The setters only store
 * values; getDialog turns them into a vertical list the first time it is called and returns that
 * same dialog after, so title and items must be set before it. The listener is read when a row is
 * tapped, so it may be set later.
 */
package app.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.parking.core.R

/** A bottom sheet listing [getItems]; a tap hands the row and its index to the listener and closes the sheet. */
class ListBottomSheet(private val context: Context) {
    private var title: CharSequence? = null
    private var items = emptyList<String>()
    private var listener: ((View, Int) -> Unit)? = null
    private var dialog: Dialog? = null

    fun setTitle(title: CharSequence?) {
        this.title = title
    }

    fun setItems(items: List<String>) {
        this.items = items
    }

    fun getItems() = items

    fun setOnItemSelectedListener(listener: (View, Int) -> Unit) {
        this.listener = listener
    }

    /**
     * A title row is added only when a title was set; with no items the sheet shows just the
     * title, or nothing.
     */
    fun getDialog(): Dialog = dialog ?: BottomSheetDialog(context).also { sheet ->
        val rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        title?.let { rows.addView(TextView(context).apply { text = it }) }
        items.forEachIndexed { index, item ->
            val row = View.inflate(context, R.layout.account_entry, null) as TextView
            row.text = item
            row.setOnClickListener { listener?.invoke(it, index); sheet.dismiss() }
            rows.addView(row)
        }
        sheet.setContentView(rows)
        dialog = sheet
    }
}
