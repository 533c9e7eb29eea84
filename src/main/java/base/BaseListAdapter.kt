/*
 * Base RecyclerView adapter that diffs each new list against the old one on assignment and shifts
 * every change by the header rows. Header rows keep positions 0 to headerCount - 1, and item i
 * sits at i + headerCount. Subclasses bind the rows and push taps into itemClicks, which clicks
 * exposes as an Observable.
 */
package base

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * A list adapter whose rows are [items], diffed with [diffCallback], after [headerCount] rows of its own that show
 * only with items (a header at position 0 shifts them by one). A row's click goes to [itemClicks].
 */
abstract class BaseListAdapter<T : Any, VH : RecyclerView.ViewHolder>(
    private val diffCallback: DiffUtil.ItemCallback<T>,
    private val headerCount: Int = 0,
) : RecyclerView.Adapter<VH>() {
    /**
     * A PublishSubject: only subscribers present at the click receive it.
     */
    val itemClicks: Subject<T> = PublishSubject.create()

    var items: List<T>? = null
        set(value) {
            val old = field.orEmpty()
            val new = value.orEmpty()
            field = value
            // Header rows exist only with items, so going between empty and non-empty redraws
            // everything: with headerCount 1, going from 0 items to 3 changes the count from 0 to
            // 4, one more than the diff's 3 inserts.
            if (headerCount > 0 && old.isEmpty() != new.isEmpty()) return notifyDataSetChanged()
            // The diff runs on the thread that sets items.
            DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize() = old.size
                override fun getNewListSize() = new.size
                override fun areItemsTheSame(oldPosition: Int, newPosition: Int) = diffCallback.areItemsTheSame(old[oldPosition], new[newPosition])
                override fun areContentsTheSame(oldPosition: Int, newPosition: Int) = diffCallback.areContentsTheSame(old[oldPosition], new[newPosition])
            }).dispatchUpdatesTo(object : ListUpdateCallback {
                // Example: with one header, an item inserted at list index 0 is announced at
                // adapter position 1.
                override fun onInserted(position: Int, count: Int) = notifyItemRangeInserted(position + headerCount, count)
                override fun onRemoved(position: Int, count: Int) = notifyItemRangeRemoved(position + headerCount, count)
                override fun onMoved(fromPosition: Int, toPosition: Int) = notifyItemMoved(fromPosition + headerCount, toPosition + headerCount)
                override fun onChanged(position: Int, count: Int, payload: Any?) = notifyItemRangeChanged(position + headerCount, count, payload)
            })
        }

    fun clicks(): Observable<T> = itemClicks

    protected open fun submitItems(items: List<T>) {
        this.items = items
    }

    /**
     * position is an adapter position; with headers, a header's position gives a negative index,
     * so call it only for item rows.
     */
    fun getItem(position: Int): T = items!![position - headerCount]

    /**
     * 3 items and 1 header give 4; no items give 0, hiding the header too.
     */
    override fun getItemCount() = items.orEmpty().size.let { if (it == 0) 0 else it + headerCount }
}
