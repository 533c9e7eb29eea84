/*
 * A RecyclerView adapter that gives each pin category one plain TextView, with the category's icon
 * drawn at its start. The expanded flag decides whether the category's name is shown beside the
 * icon. The list and the flag are each replaced whole, and every change rebinds every row.
 */
package legend

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import config.PoiCategory

/** The map legend: each kind of pin with its icon; expanded rows also name it. */
class MapLegendPinsAdapter : RecyclerView.Adapter<MapLegendPinsAdapter.PinViewHolder>() {
    private var pins = emptyList<PoiCategory>()
    private var expanded = false

    fun submitPins(pins: List<PoiCategory>) {
        this.pins = pins
        // A full rebind with no diffing: every row is drawn again, even when the new list equals
        // the old one.
        notifyDataSetChanged()
    }

    fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PinViewHolder(TextView(parent.context))

    override fun onBindViewHolder(holder: PinViewHolder, position: Int) {
        holder.text.setCompoundDrawablesRelativeWithIntrinsicBounds(pins[position].iconRes, 0, 0, 0)
        // Collapsed rows clear the text rather than skipping it, since a recycled holder may still
        // carry a name from an expanded bind.
        holder.text.text = if (expanded) pins[position].name else null
    }

    override fun getItemCount() = pins.size

    class PinViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)
}
