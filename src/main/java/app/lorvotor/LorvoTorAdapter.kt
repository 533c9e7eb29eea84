/*
 * Binds every row of the home page into one shared layout, whatever its type. Each row has a
 * header, an optional message, a progress bar, up to two row buttons, and a container filled with
 * one card per saved quick park and per session. Every tap is wrapped as an Event and pushed to
 * the row model's clicksFromCarousels, so the screen handles all rows from one stream.
 * Running-session countdowns and quick park button states come from Rx subjects on the model.
 * Their subscriptions live in the holder and are cleared on rebind and recycle, so a reused row
 * never updates for an old model.
 */
package app.lorvotor

import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.lorvotor.HomeFragment.Event
import app.lorvotor.HomeFragment.Event.EventType
import app.lorvotor.HomeFragment.SessionModel
import clock.AppClock
import io.parking.core.R
import io.parking.core.data.session.Session
import io.parking.core.data.session.SessionService
import io.reactivex.disposables.CompositeDisposable
import extensions.zoneTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

/**
 * The rows of the home page and of its quick park sheet, by [SessionModel.type]: 1 empty state,
 * 2 running sessions, 3 sessions to save as quick parks, 4 loading, 5 past sessions, 6 quick park
 * info, 7 saved quick parks, 8 open sessions, 9 EV sessions, 10 warning, 11 wallet tile. Taps go to
 * the row's event stream. [enabled]: quick parks may be saved; [zoneNumbers]: zones where EV
 * charging needs no parking; [carouselEnabled]: a row's sessions side by side.
 */
class LorvoTorAdapter(
    private val context: Context,
    private val enabled: Boolean,
    private val zoneNumbers: String?,
    private val carouselEnabled: Boolean
) : RecyclerView.Adapter<LorvoTorAdapter.RowHolder>() {
    /**
     * Replaced as a whole by setItems, after which notifyDataSetChanged rebinds every row.
     */
    private var items: List<SessionModel> = emptyList()

    fun setItems(items: List<SessionModel>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * viewType is ignored: all rows share one layout, and bind decides per type what to show.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RowHolder(LayoutInflater.from(context).inflate(R.layout.carousel_row, parent, false))

    override fun onBindViewHolder(holder: RowHolder, position: Int) = holder.bind(items[position])

    /**
     * Stops clock and loading updates for a row that leaves the screen.
     */
    override fun onViewRecycled(holder: RowHolder) = holder.subscriptions.clear()

    inner class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val subscriptions = CompositeDisposable()
        private val header: TextView = view.findViewById(R.id.row_header)
        private val message: TextView = view.findViewById(R.id.row_message)
        private val progress: View = view.findViewById(R.id.row_progress)
        private val scroll: View = view.findViewById(R.id.row_scroll)
        // The card container is chosen once per holder: the horizontal carousel or a vertical
        // list.
        private val cards: LinearLayout = view.findViewById(if (carouselEnabled) R.id.row_cards else R.id.row_list)
        private val action: Button = view.findViewById(R.id.row_action)
        private val dismiss: Button = view.findViewById(R.id.row_dismiss)

        fun bind(model: SessionModel) {
            // Clearing first stops the subscriptions of the model this holder showed before, and
            // removing the views drops its old cards.
            subscriptions.clear()
            cards.removeAllViews()
            scroll.visibility = if (carouselEnabled) View.VISIBLE else View.GONE
            // Only type 4 rows, which are loading, show the spinner.
            progress.visibility = if (model.type == 4) View.VISIBLE else View.GONE
            show(header, model.text)
            // A warning message wins, and the quick park info text is the fallback only for type
            // 6.
            show(message, model.warningMessage ?: if (model.type == 6) context.getString(R.string.quick_park_info) else null)
            val send = { type: EventType, data: Any? -> model.clicksFromCarousels.onNext(Event(type, data)) }
            // Both row buttons are hidden first, so a reused holder does not keep buttons from an
            // earlier type.
            show(action, null)
            show(dismiss, null)
            when (model.type) {
                5 -> show(action, context.getString(R.string.parking_history)) { send(EventType.VIEW_PARKING_HISTORY, null) }
                6 -> show(dismiss, context.getString(R.string.dismiss)) { send(EventType.REMOVE_INFORMATION_TILE, null) }
                10 -> show(dismiss, context.getString(R.string.dismiss)) {
                    send(
                        if (model.warningType == SessionModel.WarningType.LONG_SESSION) EventType.DISMISS_LONG_OPEN_SESSION_WARNING
                        else EventType.DISMISS_REQUIRES_PARKING_WARNING,
                        null
                    )
                }
            }
            // Quick park cards are added before session cards. A model may carry either list, and
            // a null list adds nothing.
            model.savedSessions?.forEach { quickPark -> addQuickPark(model, quickPark, send) }
            model.session?.forEach { session -> addSession(model, session, send) }
        }

        private fun addQuickPark(model: SessionModel, quickPark: SessionService.QPSavedSessionResponse, send: (EventType, Any?) -> Unit) {
            val card = card(zoneTitle(quickPark.zone.number, quickPark.zone.name), context.getString(R.string.quick_park_duration, quickPark.parkTime))
            val parkAgain = card.button(R.id.card_primary, R.string.park_again) { send(EventType.QUICK_PARK, quickPark) }
            val delete = card.button(R.id.card_secondary, R.string.delete) { send(EventType.DELETE_QUICK_PARK, quickPark.id) }
            // While the subject emits true, both buttons are disabled, so a quick park cannot be
            // parked again or deleted during a save or delete.
            model.savedSessionLoadingSubject?.let { loading ->
                subscriptions.add(loading.subscribe { parkAgain.isEnabled = !it; delete.isEnabled = !it })
            }
        }

        private fun addSession(model: SessionModel, session: Session, send: (EventType, Any?) -> Unit) {
            val zone = session.zone.zoneTime
            // Times are shown in the zone's own time zone, in the short localized style.
            val at = { time: org.threeten.bp.OffsetDateTime -> time.atZoneSameInstant(zone).format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT)) }
            val card = card(zoneTitle(session.zone.number, session.zone.name), null)
            val subtitle: TextView = card.findViewById(R.id.card_subtitle)
            card.setOnClickListener {
                // Sessions with an entry and exit type send the id paired with the platform id,
                // while others send only the id.
                if (session.entryexittype != null) send(EventType.OPEN_SESSION_DETAIL_REQ, session.id to session.platformSessionId)
                else send(EventType.SESSION_DETAIL_REQ, session.id)
            }
            when (model.type) {
                2 -> {
                    card.button(R.id.card_primary, R.string.add_time) { send(EventType.ADD_TIME, session.id) }
                    val end = session.endTime
                    if (end != null) {
                        var expired = false
                        // Each tick recomputes the seconds left. For example, 3725 seconds shows
                        // as 1:02:05, and a past end time shows 0:00 rather than a negative count.
                        val tick = { now: org.threeten.bp.OffsetDateTime ->
                            val left = end.toEpochSecond() - now.toEpochSecond()
                            show(subtitle, context.getString(R.string.session_time_left, DateUtils.formatElapsedTime(left.coerceAtLeast(0))))
                            if (left <= 0 && !expired) {
                                // The flag limits SESSION_EXPIRED to one event per bound card,
                                // even though later ticks keep arriving.
                                expired = true
                                send(EventType.SESSION_EXPIRED, session.id)
                            }
                        }
                        // Runs once now, so the text appears before the first clock emission;
                        // without an end time, the subtitle stays hidden.
                        tick(AppClock.now())
                        subscriptions.add(model.clockSubject.subscribe(tick))
                    }
                }
                3 -> {
                    // An ended session without an end time falls back to its start time.
                    show(subtitle, context.getString(R.string.session_ended_at, at(session.endTime ?: session.startTime)))
                    card.button(R.id.card_primary, R.string.save_quick_park) { send(EventType.SAVE_QUICK_PARK, session) }
                }
                5 -> {
                    show(subtitle, context.getString(R.string.session_ended_at, at(session.endTime ?: session.startTime)))
                    // Unlike type 3 rows, past sessions offer saving only when quick parks are
                    // enabled.
                    if (enabled) card.button(R.id.card_primary, R.string.save_quick_park) { send(EventType.SAVE_QUICK_PARK, session) }
                }
                8 -> {
                    show(subtitle, context.getString(R.string.session_started_at, at(session.startTime)))
                    card.button(R.id.card_primary, R.string.show_qr_code) { send(EventType.VIEW_QR_CODE, session) }
                    // The EV charging button appears only when the model allows it.
                    if (model.evChargingEnabled) card.button(R.id.card_secondary, R.string.add_ev_charging) { send(EventType.ADD_EV_CHARGING, session) }
                }
                9 -> {
                    show(subtitle, context.getString(R.string.session_started_at, at(session.startTime)))
                    card.button(R.id.card_primary, R.string.refresh) { send(EventType.REFRESH_SESSION, session.id) }
                    // zoneNumbers is split on commas and matched exactly, without trimming. With
                    // "12,14", a session in zone 14 gets no Add parking button, but with "12, 14"
                    // it does. A null list matches no non-empty zone number.
                    if (zoneNumbers.orEmpty().split(",").none { it == session.zone.number }) {
                        card.button(R.id.card_secondary, R.string.add_parking) { send(EventType.ADD_PARKING, session) }
                    }
                }
            }
        }

        // A missing name becomes an empty string in the title.
        private fun zoneTitle(number: String, name: String?) = context.getString(R.string.zone_title, number, name ?: "")

        private fun card(title: String, subtitle: String?): View {
            // The card is inflated with the container for its layout params but not attached; it
            // is added by hand below.
            val card = LayoutInflater.from(context).inflate(R.layout.session_card, cards, false)
            card.findViewById<TextView>(R.id.card_title).text = title
            show(card.findViewById(R.id.card_subtitle), subtitle)
            // Both card buttons start hidden, so a type shows only the buttons it sets.
            show(card.findViewById(R.id.card_primary), null)
            show(card.findViewById(R.id.card_secondary), null)
            cards.addView(card)
            return card
        }

        // Looks the button up inside this card rather than the whole row, so each card's buttons
        // stay separate.
        private fun View.button(id: Int, text: Int, onClick: () -> Unit): Button =
            findViewById<Button>(id).also { show(it, context.getString(text), onClick) }

        private fun show(view: TextView, text: CharSequence?, onClick: (() -> Unit)? = null) {
            view.text = text
            // Null or empty text hides the view.
            view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
            // A null onClick clears any earlier listener, which matters because these views are
            // reused across binds.
            view.setOnClickListener(onClick?.let { { _: View -> it() } })
        }
    }
}
