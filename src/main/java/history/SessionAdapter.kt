/*
 * RecyclerView adapter over a list of sessions. Assigning sessions redraws every row. Each row is
 * bound by bindSessionItem with the context's language and country, the zone word, and the shared
 * tap publisher.
 */
package history

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.session.ui.bindSessionItem
import app.ui.binding.HeaderBinding
import formatting.currentLanguage
import formatting.currentLocale
import io.parking.core.R
import io.parking.core.data.session.Session
import io.reactivex.subjects.PublishSubject

/** Rows of sessions; a tap publishes ROW_TAP with the session's id, platform id and whether it is an open session. */
class SessionAdapter(private val publisher: PublishSubject<Event>) : RecyclerView.Adapter<SessionAdapter.Holder>() {
    var sessions: List<Session> = emptyList()
        set(value) {
            field = value
            // Every assignment refreshes all rows, even when the list is unchanged.
            notifyDataSetChanged()
        }

    override fun getItemCount() = sessions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(HeaderBinding.bind(LayoutInflater.from(parent.context).inflate(R.layout.session_item, parent, false)))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val context = holder.binding.root.context
        bindSessionItem(
            holder.binding, sessions[position], currentLanguage(context), currentLocale(context).country,
            context.getString(R.string.zone_word), false, publisher, false
        )
    }

    class Holder(val binding: HeaderBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * data is untyped; ParkingHistoryController reads a ROW_TAP payload as a Triple.
     */
    data class Event(val type: EventType, val data: Any?)

    enum class EventType { ROW_TAP }
}
