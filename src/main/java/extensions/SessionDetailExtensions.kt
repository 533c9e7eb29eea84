/*
 * Formatting helpers for session detail screens. bindSession fills a HistoryItem's text views from
 * a Session, converts its times to the zone's time zone through zoneTime, and treats a missing end
 * as the current time from AppClock. The OpenSessionDetails helpers give an elapsed-time label and
 * a price label that falls back to the start time. logContext builds one line of key=value pairs.
 */
package extensions

import android.content.Context
import app.session.ui.formatElapsedLong
import clock.AppClock
import databinding.ViewHistoryDetailBinding.HistoryItem
import history.SessionAdapter.Event
import history.SessionAdapter.EventType.ROW_TAP
import io.parking.core.R
import io.parking.core.data.session.Session
import io.parking.core.data.session.opensession.OpenSessionDetails
import io.parking.core.data.zone.Zone
import io.reactivex.subjects.PublishSubject
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import util.formatCurrency

/**
 * A past session in the detail's header: its price, how long, from when to when, the day, and where ([titlePrefix]
 * and number, the zone's name unless [hideLotName], its address when [isDetailedHeader]); a tap goes to [publisher].
 */
fun HistoryItem.bindSession(
    session: Session, datePattern: String, timePattern: String, titlePrefix: String, hideLotName: Boolean,
    publisher: PublishSubject<Event>?, isDetailedHeader: Boolean
) {
    val context = root.context
    val zone = session.zone.zoneTime
    val time = DateTimeFormatter.ofPattern(timePattern)
    // A session with no end time runs to now, so its duration and time range end at the current
    // time.
    val end = session.endTime ?: AppClock.now()
    // An empty currency code leaves the price blank instead of formatting the total.
    priceText.text = if (session.currency.isEmpty()) "" else session.total.formatCurrency(session.currency, context)
    durationText.text = session.startTime.formatElapsedLong(context, end)
    // Both ends are shown in the zone's time zone; with the pattern HH:mm the text reads, for
    // example, "09:00 – 10:30".
    startTimeText.text = "${session.startTime.atZoneSameInstant(zone).format(time)} – ${end.atZoneSameInstant(zone).format(time)}"
    dayText.text = session.startTime.atZoneSameInstant(zone).format(DateTimeFormatter.ofPattern(datePattern))
    // Clears any earlier text, since this header never shows an update time.
    updatedText.text = null
    // Null parts drop out: hideLotName removes the zone name, and the address appears only in the
    // detailed header. The remaining parts are joined with " · ".
    locationText.text = listOfNotNull(
        context.getString(R.string.session_list_item_location_container, titlePrefix, session.zone.number),
        session.zone.name.takeIf { !hideLotName },
        session.zone.location.address.takeIf { isDetailedHeader }
    ).joinToString(" · ")
    // The tap payload is the id, the platform id, and whether entryexittype is set;
    // ParkingHistoryController reads the last one as isOpenSession.
    publisher?.let { taps -> root.setOnClickListener { taps.onNext(Event(ROW_TAP, Triple(session.id, session.platformSessionId, session.entryexittype != null))) } }
}

/** How long the open session has run (or ran). */
fun OpenSessionDetails.getDurationText(context: Context): CharSequence = startTime.formatElapsedLong(context, endTime ?: AppClock.now())

/** Its total, or while it has none, when it started. */
fun OpenSessionDetails.getFormattedPrice(datePattern: String, timePattern: String): CharSequence =
    totalFees?.let { fees ->
        fees.amount?.toFloatOrNull()?.let { NumberFormat.getCurrencyInstance(Locale.getDefault()).apply { currency = Currency.getInstance(fees.currencyCode) }.format(it) }
    } ?: startTime.atZoneSameInstant(zone.zoneTime).format(DateTimeFormatter.ofPattern("$datePattern $timePattern"))

/** The zone's time zone (the device's when the zone has none). */
val Zone.zoneTime: ZoneId get() = ZoneId.of(timeZone ?: ZoneId.systemDefault().id)

/** A log line: [name], then each key and value. */
fun logContext(name: String, values: Map<String, Any?>) = "$name: " + values.entries.joinToString { "${it.key}=${it.value}" }
