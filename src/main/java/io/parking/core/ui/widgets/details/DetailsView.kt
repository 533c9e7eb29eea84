/*
 * A vertical list of rows built from typed Items: a bold title, or a label on the left with its
 * value on the right. setDetailItems casts each value to the type its ItemType implies, so a wrong
 * value throws a ClassCastException. Times are formatted in the app's current locale, and money by
 * formatCurrency with each total's currency code.
 */
package io.parking.core.ui.widgets.details

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import formatting.currentLocale
import io.parking.core.R
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle
import util.formatCurrency

/** Rows of details: titles, labelled texts and times, fees and the total. */
class DetailsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /**
     * TOTAL takes its label from R.string.total_label, so no label is passed with it.
     */
    enum class ItemType { TITLE, STRING, TIME, FEE, TOTAL }

    /** [value]: TITLE a String, STRING a Pair of texts, TIME a [TimeValue], FEE a Pair of a label and a [TotalValue], TOTAL a [TotalValue]. */
    class Item(val type: ItemType, val value: Any?)

    /** [time] as told in the zone [zoneIdText] (the device's when none). */
    class TimeValue(val label: String, val time: OffsetDateTime, val zoneIdText: String?)

    class TotalValue(val total: Float, val currencyCode: String)

    /**
     * Returns this view itself, so views added through it become rows of this list.
     */
    val feesContainer: ViewGroup get() = this

    init {
        orientation = VERTICAL
    }

    /**
     * Appends to any rows already there; calling it again without removeAllViews shows every row
     * twice.
     */
    fun setDetailItems(items: List<Item>) = items.forEach { item ->
        val value = item.value
        when (item.type) {
            // Passing the current typeface keeps its family and only adds bold.
            ItemType.TITLE -> addView(TextView(context).apply { text = value as String; setTypeface(typeface, Typeface.BOLD) })
            ItemType.STRING -> (value as Pair<*, *>).let { row(it.first, it.second) }
            // The instant is converted to the given zone id, or to the device zone when none is
            // given; ZoneId.of throws for an id it does not recognise.
            ItemType.TIME -> (value as TimeValue).let { row(it.label, it.time.atZoneSameInstant(it.zoneIdText?.let(ZoneId::of) ?: ZoneId.systemDefault()).format(timeFormat)) }
            ItemType.FEE -> (value as Pair<*, *>).let { row(it.first, (it.second as TotalValue).format()) }
            // A null TotalValue gives a total row with an empty value.
            ItemType.TOTAL -> row(context.getString(R.string.total_label), (value as TotalValue?)?.format())
        }
    }

    /**
     * The label takes the remaining width (width 0, weight 1), and the value sits at the end,
     * right-aligned.
     */
    private fun row(label: Any?, value: Any?) = addView(LinearLayout(context).apply {
        addView(TextView(context).apply { text = label?.toString() }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(TextView(context).apply { text = value?.toString(); gravity = Gravity.END })
    })

    private fun TotalValue.format() = total.formatCurrency(currencyCode, context)

    /**
     * Recomputed on each read, so a change of locale applies to the rows added next. The date is
     * MEDIUM style and the time SHORT.
     */
    private val timeFormat get() = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT).withLocale(currentLocale(context))
}
