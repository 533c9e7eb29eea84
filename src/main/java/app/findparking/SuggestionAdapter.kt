/*
 * Lists search suggestions as single-text rows, each showing the formatted address or, without
 * one, the name, in the nearby-zones row layout. A tap pushes the suggestion into itemClicks. The
 * diff callback matches rows by id and redraws a row when equals reports a change.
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
import searchresult.Suggestion

class SuggestionAdapter : BaseListAdapter<Suggestion, SuggestionAdapter.SuggestionViewHolder>(diffCallback) {

    private fun titleOf(suggestion: Suggestion) =
        suggestion.address?.format() ?: suggestion.name

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestionViewHolder {
        return SuggestionViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.fragment_nearby_zones_item, parent, false)
        )
    }

    /**
     * Each bind sets a new click listener, so a recycled holder reports the suggestion now at this
     * position, not the one it showed before.
     */
    override fun onBindViewHolder(holder: SuggestionViewHolder, position: Int) {
        val suggestion = getItem(position)

        holder.rootView.findViewById<TextView>(R.id.text)
            .text = titleOf(suggestion)

        holder.itemView.setOnClickListener { onSuggestionClicked(suggestion, it) }
    }

    private fun onSuggestionClicked(suggestion: Suggestion, v: View) {
        itemClicks.onNext(suggestion)
    }

    class SuggestionViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView)

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<Suggestion>() {
            override fun areContentsTheSame(oldItem: Suggestion, newItem: Suggestion): Boolean {
                return oldItem == newItem
            }

            override fun areItemsTheSame(oldItem: Suggestion, newItem: Suggestion): Boolean {
                return oldItem.id == newItem.id
            }
        }
    }
}
