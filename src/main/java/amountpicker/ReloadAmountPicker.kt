/*
 * Builds a bottom sheet that lists reload amounts. The caller fills an AmountPicker through the
 * prepare block, and the sheet turns each option into a formatted currency label. A tap reports
 * the row's index back through load.
 */
package amountpicker

import android.app.Dialog
import android.content.Context
import app.ui.dialogs.ListBottomSheet
import io.parking.core.R
import io.parking.core.data.wallet.OfferChargeOption
import util.formatCurrency

/** What [reloadAmountPickerSheet] lists: the amounts, the checked one marked. */
class AmountPicker internal constructor() {
    internal var options = emptyList<OfferChargeOption>()
    /**
     * -1 checks no row, and any index outside options also checks none.
     */
    internal var selectedIndex = -1

    fun setOptions(options: List<OfferChargeOption>) {
        this.options = options
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }
}

/** A sheet of reload amounts set up by [prepare]; [load] gets the index of the one tapped. */
fun reloadAmountPickerSheet(context: Context, load: (index: Int) -> Unit, prepare: AmountPicker.() -> Unit): Dialog {
    val picker = AmountPicker().apply(prepare)
    return ListBottomSheet(context).apply {
        setTitle(context.getString(R.string.reload_amount))
        // Rows keep the order of options, so the index passed to load is also the option's index
        // in options.
        setItems(picker.options.mapIndexed { index, option ->
            (if (index == picker.selectedIndex) "✓ " else "") + option.amount().formatCurrency(option.currency, context)
        })
        setOnItemSelectedListener { _, index -> load(index) }
    }.getDialog()
}
