/*
 * A fluent builder: each setter stores a value and returns the builder. build stacks header,
 * content, QR image and footer in a vertical body inside an AlertDialog. Cards given to setItems
 * fill a ListView with id item_list when the header or content layout has one. A tap on a card or
 * on the footer dismisses the dialog before calling its listener.
 */
package util

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import io.parking.core.R
import io.parking.core.data.payments.cards.Card
import payment.PaymentLabelFormat
import paymentmethods.CardPaymentMethod

/** Builds the app's dialogs: a title, icon and message over header, content, QR image and footer, with two buttons. */
class DialogBuilder(private val context: Context) {
    private var title: String? = null
    private var message: String? = null
    private var icon = 0
    /**
     * Layout ids for header, content and footer, in that order; 0 leaves that part out.
     */
    private val layouts = IntArray(3)
    private var qrImage: Bitmap? = null
    private var positiveText: String? = null
    private var negativeText: String? = null
    private var positiveAction: () -> Unit = {}
    private var items = emptyList<Card>()
    /**
     * Receives the tapped card and its position.
     */
    private var onItemSelected: (Any?, Int) -> Unit = { _, _ -> }
    private var onFooterClick: (() -> Unit)? = null

    fun setTitle(title: String?) = apply { this.title = title }

    fun setMessage(message: String?) = apply { this.message = message }

    fun setIcon(icon: Int) = apply { this.icon = icon }

    fun setHeaderLayout(layout: Int) = apply { layouts[0] = layout }

    fun setContentLayout(layout: Int) = apply { layouts[1] = layout }

    fun setFooterLayout(layout: Int) = apply { layouts[2] = layout }

    fun setQrImage(image: Bitmap?) = apply { qrImage = image }

    fun setPositiveText(text: String?) = apply { positiveText = text }

    fun setNegativeText(text: String?) = apply { negativeText = text }

    fun setPositiveAction(action: () -> Unit) = apply { positiveAction = action }

    /** Cards listed in the content layout's item_list. */
    fun setItems(items: List<Card>) = apply { this.items = items }

    fun setOnItemSelected(listener: (item: Any?, which: Int) -> Unit) = apply { onItemSelected = listener }

    fun setOnFooterClick(listener: () -> Unit) = apply { onFooterClick = listener }

    fun build(): Dialog {
        val body = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val inflater = LayoutInflater.from(context)
        // Header and content are inflated straight into the body, in that order.
        layouts.take(2).filter { it != 0 }.forEach { inflater.inflate(it, body, true) }
        qrImage?.let { body.addView(ImageView(context).apply { setImageBitmap(it) }) }
        // The footer is inflated unattached and then added, because inflating with attach returns
        // the body rather than the footer, and the click listener needs the footer.
        val footer = if (layouts[2] != 0) inflater.inflate(layouts[2], body, false).also { body.addView(it) } else null
        // Null when no inflated layout holds item_list; then the items are not shown and no item
        // listener is set.
        val list = body.findViewById<ListView>(R.id.item_list)
        list?.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, items.map { CardPaymentMethod(it).getLabel(PaymentLabelFormat.LONG, context) })
        return AlertDialog.Builder(context)
            .setTitle(title)
            .setIcon(icon)
            .setMessage(message)
            .setView(body)
            .setPositiveButton(positiveText) { _, _ -> positiveAction() }
            .setNegativeButton(negativeText, null)
            .create().also { dialog ->
                list?.setOnItemClickListener { _, _, which, _ -> dialog.dismiss(); onItemSelected(items[which], which) }
                // The footer click is set up only when both a listener and a footer layout were
                // given.
                onFooterClick?.let { click -> footer?.setOnClickListener { dialog.dismiss(); click() } }
            }
    }
}
