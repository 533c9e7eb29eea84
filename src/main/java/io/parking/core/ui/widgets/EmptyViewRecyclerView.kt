/*
 * Swaps visibility between itself and emptyView whenever its adapter reports inserts, removals or
 * a full change.
 */
package io.parking.core.ui.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/** A RecyclerView that shows [emptyView] in its place while its adapter has no items. */
class EmptyViewRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    var emptyView: android.view.View? = null

    /**
     * Item changes and moves keep the item count the same, so only these three callbacks can
     * change emptiness.
     */
    private val observer = object : AdapterDataObserver() {
        override fun onChanged() = checkIfEmpty()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = checkIfEmpty()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = checkIfEmpty()
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        // Unregisters from the old adapter first; otherwise the old adapter's changes would keep
        // toggling this view.
        this.adapter?.unregisterAdapterDataObserver(observer)
        super.setAdapter(adapter)
        adapter?.registerAdapterDataObserver(observer)
    }

    /**
     * setAdapter does not call this, so callers run it once after setting the adapter and
     * emptyView. A null adapter counts as empty.
     */
    fun checkIfEmpty() {
        val empty = (adapter?.itemCount ?: 0) == 0
        emptyView?.visibility = if (empty) VISIBLE else GONE
        // The list hides itself while empty, so emptyView takes its place in the layout.
        visibility = if (empty) GONE else VISIBLE
    }
}
