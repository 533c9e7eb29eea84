/*
 * Shows parking records under one header row in a RecyclerView. Position 0 is always the header,
 * bound to headerText; every other position is a record row showing its title. Tapping a record
 * pushes it into itemClicks, and the diff callback lets list updates redraw only rows whose
 * records changed.
 */
package app.findparking

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.R
import base.BaseListAdapter
import history.ParkingRecord

class HeaderedRecordAdapter(private val headerText: String) : BaseListAdapter<ParkingRecord, RecyclerView.ViewHolder>(diffCallback, 1) {

    /**
     * Prefers the formatted address; name is used only when address is null.
     */
    private fun titleOf(item: ParkingRecord) =
        item.address?.format() ?: item.name

    override fun getItemViewType(position: Int): Int {
        // View type 0 is the header and 1 a record; onCreateViewHolder maps them to
        // HeaderViewHolder and ItemViewHolder.
        return if (position == 0) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                HeaderViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.fragment_nearby_zones_header, parent, false)
                )
            }
            1 -> {
                ItemViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.fragment_nearby_zones_item, parent, false)
                )
            }
            else -> {
                // getItemViewType yields only 0 or 1, so this branch is reached only if the two
                // methods fall out of step.
                throw IndexOutOfBoundsException("Invalid View Type: $viewType")
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemViewHolder -> {
                val item = getItem(position)

                holder.rootView.findViewById<TextView>(R.id.text).text = titleOf(item)

                // Each bind sets a new listener capturing this item, so a recycled holder reports
                // the record it now shows.
                holder.itemView.setOnClickListener {
                    onRecordClicked(item, it)
                }
            }
            is HeaderViewHolder -> {
                holder.rootView.findViewById<TextView>(R.id.title).text = headerText
            }
        }
    }

    private fun onRecordClicked(item: ParkingRecord, v: View) {
        itemClicks.onNext(item)
    }

    class ItemViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView)

    class HeaderViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView)

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<ParkingRecord>() {
            override fun areContentsTheSame(oldItem: ParkingRecord, newItem: ParkingRecord): Boolean {
                return oldItem == newItem
            }

            // Rows are matched by id, then equals decides whether a matched row is redrawn: the
            // same id with a changed name is redrawn in place rather than removed and inserted.
            override fun areItemsTheSame(oldItem: ParkingRecord, newItem: ParkingRecord): Boolean {
                return oldItem.id == newItem.id
            }
        }
    }
}
