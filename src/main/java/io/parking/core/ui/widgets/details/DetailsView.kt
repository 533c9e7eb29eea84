package io.parking.core.ui.widgets.details

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import io.parking.core.R
import util.formatCurrency

/** Rows of costs: a title, fees (a label and an amount) and the total. */
class DetailsView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    enum class ItemType { TITLE, FEE, TOTAL }

    /** [value] is the title's text, a fee's label and [Amount] (a Pair), or the total's [Amount]. */
    class DetailItem(val type: ItemType, val value: Any?)

    class Amount(val value: Float, val currency: String)

    val feesContainer: ViewGroup get() = this

    init {
        orientation = VERTICAL
    }

    fun setDetailItems(items: List<DetailItem>) = items.forEach { item ->
        addView(TextView(context).apply {
            text = when (item.type) {
                ItemType.TITLE -> item.value as String
                ItemType.FEE -> (item.value as Pair<*, *>).let { "${it.first}: ${(it.second as Amount).format()}" }
                ItemType.TOTAL -> context.getString(R.string.total, (item.value as Amount).format())
            }
        })
    }

    private fun Amount.format() = value.formatCurrency(currency, context)
}
