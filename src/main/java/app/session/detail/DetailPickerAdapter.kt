/*
 * Binds a list of Item tiles into detail_picker_item views and exposes taps as an Rx stream.
 * submitItems replaces the whole list and redraws every row. Each bind sets the icon, title
 * colour, subtitle and spinner. It also attaches a click listener that emits the bound Item
 * through a PublishSubject, which delivers only to observers subscribed at the moment of the tap.
 */
package app.session.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import io.parking.core.R
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** The session detail's action tiles, side by side; a tap on a tile that is not loading goes to [itemClicks]. */
class DetailPickerAdapter : RecyclerView.Adapter<DetailPickerAdapter.Holder>() {
    data class Item(
        @DrawableRes val icon: Int, val title: String, val subtitle: String, val action: ItemAction,
        val isLoading: Boolean = false, val isDestructive: Boolean = false
    ) {
        enum class ItemAction {
            QR_CODE, UPDATE_FUNDING_SOURCE, MANAGE_WALLET, SET_UP_RECEIPTS, ADD_TIME, SMS_ALERTS, STOP_PARKING, CURBSIDE_SOS,
            EXPORT_RECEIPTS, SAVE_SESSION, REMOVE_SESSION
        }
    }

    /** [data] is the tapped [Item]. */
    class ItemClick(val data: Any?)

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * A PublishSubject does not replay, so taps made before anyone subscribes are lost.
     * hasClickObservers lets a caller check whether a subscription already exists.
     */
    private val clicks = PublishSubject.create<ItemClick>()
    val itemClicks: Observable<ItemClick> = clicks
    private var items = emptyList<Item>()

    fun submitItems(items: List<Item>) {
        this.items = items
        // Redraws every row, since no difference between the old and new list is computed.
        notifyDataSetChanged()
    }

    fun hasClickObservers() = clicks.hasObservers()

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.detail_picker_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) = with(holder.itemView) {
        val item = items[position]
        findViewById<ImageView>(R.id.action_icon).setImageResource(item.icon)
        findViewById<TextView>(R.id.action_text).apply {
            text = item.title
            setTextColor(ContextCompat.getColor(context, if (item.isDestructive) R.color.error_red else R.color.detail_action_text))
        }
        findViewById<TextView>(R.id.action_subtitle).text = item.subtitle
        findViewById<View>(R.id.action_progress).visibility = if (item.isLoading) View.VISIBLE else View.GONE
        // The listener captures this bind's item, so rebinding a recycled view replaces it with
        // the new row's item. A loading tile emits nothing.
        setOnClickListener { if (!item.isLoading) clicks.onNext(ItemClick(item)) }
    }
}
