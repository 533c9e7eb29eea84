/*
 * Top-level Kotlin extensions and helpers for the session screens: Android view and keyboard
 * handling, Rx click and disposable helpers, session sorting and row binding, price, duration and
 * day formatting, EV connector labels, QR bitmaps and a splash video and card branding step. Most
 * functions stand alone and share no state. bindSessionItem reads formatTotal and
 * formatSessionStartDay to fill a row and sends row taps to an optional PublishSubject.
 * requestFocusAndShowKeyboard calls showKeyboardIfFocused, which posts showSoftInput.
 * connectorStandardsLabel builds on getConnectorName. formatElapsedLong and formatElapsedShort do
 * the same arithmetic and differ only in the resources they read.
 */
package app.session.ui

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import com.jakewharton.rxbinding3.view.clicks

import app.ui.binding.HeaderBinding

import clock.AppClock

import io.reactivex.subjects.PublishSubject

import formatting.capitalizeFirst
import formatting.currentLanguage
import formatting.currentLocale
import formatting.formatPrice
import formatting.formatTime

import history.SessionAdapter.Event
import history.SessionAdapter.EventType.ROW_TAP

import com.google.zxing.qrcode.QRCodeWriter

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AlphaAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.VideoView

import androidx.annotation.ColorRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.transition.Scene
import androidx.transition.Transition
import androidx.transition.TransitionInflater
import androidx.transition.TransitionManager

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.visa.SensoryBrandingView

import io.parking.core.R
import io.parking.core.data.lineitem.LineItem
import io.parking.core.data.payments.cards.Card
import io.parking.core.data.session.Session
import io.parking.core.data.session.opensession.OpenSessionDetails
import io.parking.core.data.zone.Zone
import io.parking.core.data.zone.cpolocation.Connectors
import io.parking.core.data.zone.cpolocation.EvSes
import io.parking.core.data.zone.cpolocation.LanguageAndText

import io.reactivex.Observable

import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.math.abs

import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.TextStyle

fun Context.isNetworkLocationEnabled(): Boolean {
    // If the location service is missing, the safe cast gives null and the function returns false
    // instead of throwing.
    val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager?
    return lm?.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ?: false
}

fun Session.isSessionActive(): Boolean {
    val hasEndTime = endTime != null
    // An end time equal to AppClock.now() counts as past, so such a session is inactive. A session
    // with no end time is always active.
    val endTimeIsBeforeCurrentTime = endTime?.let { it <= AppClock.now() } ?: false
    return !hasEndTime || !endTimeIsBeforeCurrentTime
}

/**
 * Defined on the nullable type, so a null status gives false.
 */
val EvSes.Status?.isAvailable
    get() = this == EvSes.Status.AVAILABLE

/** A charging location: a zone with an OCPI charging zone (those find parking's EV mode shows). */
val Zone.isEvseLocation
    get() = chargingZones?.any { it.type == "ocpi_location" } == true

fun String.getConnectorName(context: Context): String {
    // Unknown standards give an empty string, and connectorStandardsLabel relies on that to leave
    // them out of its label.
    return when (this) {
        "IEC_62196_T1" -> context.getString(R.string.wireless_connector_iec)
        "IEC_62196_T2" -> context.getString(R.string.wireless_connector_iectwo)
        "IEC_62196_T2_COMBO" -> context.getString(R.string.wireless_connector_iec_results_combo)
        "IEC_62196_T3A" -> context.getString(R.string.wireless_connector_iec_t_three_a)
        "IEC_62196_T3C" -> context.getString(R.string.wireless_connector_iec_t_three_c)
        "CHADEMO" -> context.getString(R.string.wireless_connector_chademo)
        "IEC_62196_T1_COMBO" -> context.getString(R.string.wireless_connector_iecone_combo)
        "DOMESTIC_F" -> context.getString(R.string.wireless_connector_iec_results_domestic)
        "GBT_AC" -> context.getString(R.string.wireless_connector_iec_results_gbt_ac)
        "GBT_DC" -> context.getString(R.string.wireless_connector_iec_results_gbt_dc)
        "TESLA_R" -> context.getString(R.string.wireless_connector_tesla_r)
        "TESLA_S" -> context.getString(R.string.wireless_connector_tesla_s)
        else -> ""
    }
}

fun EditText.setOnTextChangedListener(onTextChanged: (text: String, start: Int, before: Int, count: Int) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        // Only this callback is forwarded. A null CharSequence becomes the text "null" through
        // Kotlin's nullable toString.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // invoke the parameter, not this member function
            onTextChanged.invoke(s.toString(), start, before, count)
        }
    })
}

infix fun CompositeDisposable.addDisposable(disposable: Disposable?) {
    // A null disposable is ignored, so callers can pass the result of an optional subscription
    // directly.
    disposable?.let { add(it) }
}

fun <T> MutableList<T>.addAllAtStart(elements: List<T>) {
    // The elements go in at index 0 in their own order, ahead of the existing items.
    addAll(0, elements)
}

fun String.removeWhitespace(): String {
    // The regex class \s matches spaces, tabs and line breaks, so all of them are removed, not
    // only spaces.
    return replace(Regex("\\s"), "")
}

fun AppBarLayout.setAppBarDragEnabled(enabled: Boolean) {
    // The cast throws ClassCastException unless the AppBarLayout's parent is a CoordinatorLayout.
    val coordinatorLayoutParams = this.layoutParams as CoordinatorLayout.LayoutParams
    // A new Behavior replaces whatever behavior was set before. Its drag callback returns the
    // captured flag, so touch dragging of the app bar is allowed only when enabled is true.
    val behavior = AppBarLayout.Behavior()
    behavior.setDragCallback(
            object : AppBarLayout.Behavior.DragCallback() {
                override fun canDrag(appBarLayout: AppBarLayout): Boolean = enabled
            }
    )
    coordinatorLayoutParams.setBehavior(behavior)
}

fun CollapsingToolbarLayout.setScrollFlagsEnabled(enabled: Boolean) {
    val appBarLayoutParams = (this.layoutParams as AppBarLayout.LayoutParams)
    if (enabled) {
        appBarLayoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED)
    } else {
        // Clearing every flag stops the toolbar from scrolling or collapsing with the content.
        appBarLayoutParams.setScrollFlags(0)
    }
}

fun SpannableString.applyColorSpan(context: Context, @ColorRes color: Int) {
    val span = ForegroundColorSpan(ContextCompat.getColor(context, color))
    // The span covers the whole string from 0 to its length, and the flags value is 0.
    setSpan(span, 0, this.length, 0)
}

/**
 * Fills one session header row from a Session. The price uses formatTotal, the weekday uses
 * formatSessionStartDay, and the time uses the zone's own time zone.
 */
fun bindSessionItem(
        itemView: HeaderBinding,
        data: Session,
        language: String,
        country: String,
        locationPhrase: String,
        hideLotName: Boolean,
        publisher: PublishSubject<Event>?,
        showFullAddress: Boolean
) {
    itemView.sessionPrice.text = data.formatTotal(language, country)
    itemView.sessionDay.text = data.formatSessionStartDay(itemView.root.context)
    itemView.sessionTime.text = data.startTime.formatTime(itemView.root.context, ZoneId.of(data.zone.timeZone))
    itemView.sessionDate.text = data.startTime.dayOfMonth.toString()

    // The EV icon is shown only when the entry/exit type is "ocpi_ev". Otherwise it is GONE, so it
    // takes no space.
    itemView.sessionIcon.visibility = if (data.entryexittype == "ocpi_ev") View.VISIBLE else View.GONE

    if (showFullAddress) {
        // For "space" and "single" zones the row shows the space number in a resource string.
        // Other zones show the street address.
        itemView.sessionLocation.text = if ((data.zone.type == "space") || (data.zone.type == "single"))
            itemView.root.context.getString(R.string.space_and_zone, data.space?.number)
        else {
            data.zone.location.address
        }
    } else {
        itemView.sessionLocation.text = itemView.root.context.getString(R.string.zone, locationPhrase, data.zone.number)
    }

    itemView.sessionLotName.text = data.zone.name
    // This only hides the lot name. The view is never made visible again here.
    if (hideLotName) {
        itemView.sessionLotName.visibility = View.GONE
    }

    // With no publisher, no click listener is attached and the row does nothing when tapped.
    if (publisher != null) {
        itemView.sessionRow.setOnClickListener {
            // Taps on "qrgated" and "ocpi_ev" sessions are flagged, so whoever receives the event
            // gets the id, the platform session id and this flag in a Triple.
            val isQrProvider = data.entryexittype == "qrgated" || data.entryexittype == "ocpi_ev"
            val event = Event(
                    ROW_TAP,
                    Triple(
                            data.id,
                            data.platformSessionId,
                            isQrProvider
                    )
            )
            publisher.onNext(event)
        }
    }
}

/**
 * Sessions with a null end time are left out. Active sessions come first, sorted by soonest end.
 * Expired sessions follow, with the most recently ended first. Example with now at 100 and end
 * times 150, 120, 90 and 50: the result is 120, 150, 90, 50.
 */
fun List<Session>.sortSessionsByEndTime(): List<Session> {
    val comparator = { a: Session, b: Session -> (a.endTime!!.toEpochSecond() - b.endTime!!.toEpochSecond()).toInt() }
    // A session ending exactly now has a difference of 0, so it goes in the expired group.
    val activeSessions = filter { it.endTime != null }.filter { (it.endTime!!.toEpochSecond() - OffsetDateTime.now().toEpochSecond()) > 0 }
            .sortedWith(comparator)
    val expiredSessions = filter { it.endTime != null }.filter { (it.endTime!!.toEpochSecond() - OffsetDateTime.now().toEpochSecond()) <= 0 }
            .sortedWith { a: Session, b: Session -> (b.endTime!!.toEpochSecond() - a.endTime!!.toEpochSecond()).toInt() }

    return activeSessions.plus(expiredSessions)
}

fun View.clicksThrottled(interval: Long = 1000): Observable<Unit> {
    // throttleFirst lets the first click through and then drops further clicks for interval
    // milliseconds, which is 1000 by default.
    return clicks().throttleFirst(interval, TimeUnit.MILLISECONDS)
}

val Editable.textOrNull: String?
    get() = this.toString().let {
        // Both an empty text and the literal text "null" give null, so callers can treat them the
        // same way.
        if (it.isEmpty() || it == "null") {
            null
        } else {
            it
        }
    }

/**
 * Nothing happens when the activity is null. With no transition id the scene is entered at once.
 * Otherwise the transition is inflated, and the optional listener is attached before
 * TransitionManager runs it.
 */
fun Scene.showScene(activity: Activity?, transitionId: Int? = null, listener: Transition.TransitionListener? = null) {
    activity?.let {
        if (transitionId == null) {
            enter()
        } else {
            val transition = TransitionInflater.from(it).inflateTransition(transitionId)
            listener?.let {
                transition?.addListener(it)
            }
            TransitionManager.go(this, transition)
        }
    }
}

fun View.applyStatusBarPadding() {
    // getIdentifier returns 0 when the platform dimen is not found, and then the top padding is
    // set to 0.
    val resId = resources.getIdentifier("status_bar_height", "dimen", "android")
    val dimension = if (resId > 0) {
        resources.getDimensionPixelSize(resId)
    } else {
        0
    }

    // Only the top padding is replaced. The left, right and bottom padding keep their current
    // values.
    setPadding(
            paddingLeft,
            dimension, // new top padding
            paddingRight,
            paddingBottom
    )
}

/**
 * Builds a readable dump such as "msg: \n{\nkey: value \n}". Each key gets its own line, and
 * values are turned into text by string concatenation, so null shows as "null".
 */
fun formatBundle(message: String, bundle: Bundle): String {
    var text = "$message: \n{"
    for (key in bundle.keySet()) {
        text = text + "\n" + key + ": " + bundle.get(key) + " "
    }
    return text + "\n}"
}

fun LineItem.getTypeLabel(context: Context): String {
    // Unknown or null types fall back to the generic "other" label instead of an empty string.
    return when (type) {
        "convenience" -> context.getString(R.string.line_item_convenience)
        "validation" -> context.getString(R.string.line_item_validation)
        "fee" -> context.getString(R.string.line_item_fee)
        "sms" -> context.getString(R.string.line_item_sms)
        "tax" -> context.getString(R.string.line_item_tax)
        "surcharge" -> context.getString(R.string.line_item_surcharge)
        "original" -> context.getString(R.string.line_item_original)
        else -> context.getString(R.string.line_item_other)
    }
}

/**
 * Requests focus and shows the keyboard, waiting for the window to gain focus first if needed.
 */
fun View.requestFocusAndShowKeyboard() {
    requestFocus()
    if (this.hasWindowFocus()) {
        showKeyboardIfFocused(this)
    } else {
        // The listener removes itself after the first focus gain, so the keyboard is shown once
        // and the listener is not left behind.
        viewTreeObserver.addOnWindowFocusChangeListener(
                object : ViewTreeObserver.OnWindowFocusChangeListener {
                    override fun onWindowFocusChanged(hasFocus: Boolean) {
                        if (hasFocus) {
                            showKeyboardIfFocused(this@requestFocusAndShowKeyboard)
                            viewTreeObserver.removeOnWindowFocusChangeListener(this)
                        }
                    }
                }
        )
    }
}

private fun showKeyboardIfFocused(view: View) {
    // The keyboard is shown only if the view still has focus when the window gains focus. Some
    // other view may have taken focus in the meantime.
    if (view.isFocused) {
        // Posting runs the request after the current frame's work, once the view is attached and
        // focused.
        view.post { showSoftInput(view) }
    }
}

private fun showSoftInput(view: View) {
    val inputMgr = view.context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMgr.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

fun View.hideKeyboard(context: Context) {
    val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // This needs the view's window token. If the view is not attached, the token is null.
    inputManager.hideSoftInputFromWindow(windowToken, 0)
}

fun String.createQrBitmap(qrContainer: View?): Bitmap? {
    val QR_MARGIN = 128
    // The 128 margin is scaled by screen density. For example, at density 2 it is 256 px, so a
    // container 1000 px wide gives a 744 px square code.
    val margin = (QR_MARGIN * Resources.getSystem().displayMetrics.density).toInt()
    // bitmap should be smaller than its container in order to show
    val QR_CODE_SIZE = ((qrContainer?.width ?: 0) - margin)
    // A null container or one narrower than the margin gives a negative size, and then no bitmap
    // is made.
    if (QR_CODE_SIZE < 0) {
        return null
    }
    val hints = HashMap<EncodeHintType, Any>()
    // A margin hint of 1 asks ZXing for a quiet zone of one module instead of its default.
    hints[EncodeHintType.MARGIN] = 1
    val bitMatrix = QRCodeWriter().encode(
            this,
            BarcodeFormat.QR_CODE,
            QR_CODE_SIZE,
            QR_CODE_SIZE,
            hints
    )

    val bmp = Bitmap.createBitmap(
            QR_CODE_SIZE,
            QR_CODE_SIZE,
            Bitmap.Config.RGB_565
    )
    // Each matrix cell is copied to a pixel one by one. Set cells become black and the rest become
    // white.
    for (x in 0 until QR_CODE_SIZE) {
        for (y in 0 until QR_CODE_SIZE) {
            bmp.setPixel(x,
                    y,
                    if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE
            )
        }
    }

    return bmp
}

fun Resources.getColorCompat(@ColorRes colorRes: Int): Int {
    // Below API N the single-argument getColor is used. From N on, the overload with a null theme
    // is called.
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        getColor(colorRes)
    } else {
        getColor(colorRes, null)
    }
}

fun Session.formatTotal(language: String, country: String): String {
    return formatPrice(total, currency, language, country)
}

fun OpenSessionDetails.formatTotalFees(language: String, country: String): String {
    // A missing or unparsable amount formats as 0, and a missing currency code is passed as an
    // empty string.
    return formatPrice(totalFees?.amount?.toFloatOrNull() ?: 0f, totalFees?.currencyCode
            ?: "", language, country)
}

fun OffsetDateTime.formatElapsedLong(context: Context, to: OffsetDateTime): String {
    val resources = context.resources

    val startInSeconds = this.toEpochSecond()
    val endInSeconds = to.toEpochSecond()
    // abs makes the result the same whichever of the two times is earlier.
    val elapsedInSeconds = abs(endInSeconds - startInSeconds)

    val secondsPerMinute = TimeUnit.MINUTES.toSeconds(1)
    val minutesPerHour = TimeUnit.HOURS.toMinutes(1)
    val hoursPerDay = TimeUnit.DAYS.toHours(1)

    // Worked example: 3725 s apart gives elapsedMinutes 62 and elapsedHours 1, so minutes = 62 %
    // 60 = 2, hours = 1 % 24 = 1 and seconds = 3725 % 60 = 5.
    val elapsedMinutes = elapsedInSeconds / secondsPerMinute
    val elapsedHours = elapsedMinutes / minutesPerHour
    val elapsedDays = elapsedHours / hoursPerDay

    val minutes = elapsedMinutes % minutesPerHour
    val hours = elapsedHours % hoursPerDay
    val seconds = elapsedInSeconds % secondsPerMinute

    // getQuantityString chooses the plural form for each unit from that unit's own count, for
    // example 1 hour versus 2 hours.
    val hrs = resources.getQuantityString(R.plurals.il_session_duration_hrs, hours.toInt())
    val mins = resources.getQuantityString(R.plurals.il_session_duration_mins, minutes.toInt())
    val secs = resources.getQuantityString(R.plurals.il_session_duration_secs, seconds.toInt())

    // Checked in order. A span of a day or more shows the end month and day instead of a duration.
    // Otherwise a non-zero hours part wins, then minutes 10..59, then 1..9 (which also shows
    // seconds), else seconds alone.
    return when {
        elapsedDays > 0 -> {
            // The month and day come from the to argument, not from the receiver.
            val monthString = to.month.getDisplayName(TextStyle.SHORT, currentLocale(context))
                    .capitalizeFirst()
            resources.getString(R.string.session_duration_month_and_date, monthString, to.dayOfMonth)
        }
        hours in 1..23 -> {
            resources.getString(
                    R.string.il_session_duration_hours_minutes,
                    hours,
                    hrs,
                    minutes,
                    mins
            )
        }
        minutes in 10..59 -> {
            resources.getString(R.string.il_session_duration_minutes_seconds, minutes, mins)
        }
        minutes in 1..9 -> {
            resources.getString(
                    R.string.il_session_duration_minutes_seconds_short,
                    minutes,
                    mins,
                    seconds,
                    secs
            )
        }
        else -> resources.getString(R.string.il_session_duration_seconds_only, seconds, secs)
    }
}

/**
 * Gives the compact version of formatElapsedLong, with the same branches checked in the same
 * order.
 */
fun OffsetDateTime.formatElapsedShort(context: Context, to: OffsetDateTime): String {
    val resources = context.resources

    val startInSeconds = this.toEpochSecond()
    val endInSeconds = to.toEpochSecond()
    val elapsedInSeconds = abs(endInSeconds - startInSeconds)

    val secondsPerMinute = TimeUnit.MINUTES.toSeconds(1)
    val minutesPerHour = TimeUnit.HOURS.toMinutes(1)
    val hoursPerDay = TimeUnit.DAYS.toHours(1)

    // Same arithmetic as formatElapsedLong. Only the string and plural resources differ, e.g. 3725
    // s again gives hours 1, minutes 2, seconds 5.
    val elapsedMinutes = elapsedInSeconds / secondsPerMinute
    val elapsedHours = elapsedMinutes / minutesPerHour
    val elapsedDays = elapsedHours / hoursPerDay

    val minutes = elapsedMinutes % minutesPerHour
    val hours = elapsedHours % hoursPerDay
    val seconds = elapsedInSeconds % secondsPerMinute

    val hrs = resources.getQuantityString(R.plurals.il_session_duration_short_hrs, hours.toInt())
    val mins = resources.getQuantityString(R.plurals.il_session_duration_short_mins, minutes.toInt())
    val secs = resources.getQuantityString(R.plurals.il_session_duration_short_secs, seconds.toInt())

    return when {
        elapsedDays > 0 -> {
            val monthString = to.month.getDisplayName(TextStyle.SHORT, currentLocale(context))
                    .capitalizeFirst()
            resources.getString(R.string.session_duration_month_and_date_short, monthString, to.dayOfMonth)
        }
        hours in 1..23 -> {
            resources.getString(
                    R.string.il_session_duration_hours_minutes_short,
                    hours,
                    hrs,
                    minutes,
                    mins
            )
        }
        // From 10 to 59 minutes only the minutes and their plural word are passed, so seconds are
        // not shown. Under 10 minutes the next branch adds the seconds.
        minutes in 10..59 -> {
            resources.getString(R.string.il_session_duration_minutes_only_short, minutes, mins)
        }
        minutes in 1..9 -> {
            resources.getString(
                    R.string.il_session_duration_minutes_seconds_only_short,
                    minutes,
                    mins,
                    seconds,
                    secs
            )
        }
        else -> resources.getString(R.string.il_session_duration_seconds_only_short, seconds, secs)
    }
}

/**
 * Splits the gap into hours, minutes and seconds. Hours are not wrapped at 24, so a 26 hour gap
 * gives 26. For 45296 s the result is 12, 34 and 56 as plain numbers, because each part is at
 * least 10.
 */
fun OffsetDateTime.splitDurationParts(context: Context, from: OffsetDateTime): Triple<String, String, String> {
    val resources = context.resources

    val startInSeconds = this.toEpochSecond()
    val endInSeconds = from.toEpochSecond()
    val elapsedInSeconds = abs(startInSeconds - endInSeconds)

    val secondsPerMinute = TimeUnit.MINUTES.toSeconds(1)
    val minutesPerHour = TimeUnit.HOURS.toMinutes(1)

    val elapsedMinutes = elapsedInSeconds / secondsPerMinute
    val elapsedHours = elapsedMinutes / minutesPerHour

    val seconds = elapsedInSeconds % secondsPerMinute
    val minutes = elapsedMinutes % minutesPerHour
    val hours = elapsedHours

    // Values under 10 are formatted through the qr_format_value string resource. Larger values are
    // returned as plain digits.
    fun String.addPrefixIfLessThanTen(input: Long): String {
        return if (input < 10) {
            resources.getString(R.string.qr_format_value, input.toString())
        } else {
            input.toString()
        }
    }

    return Triple(hours.toString().addPrefixIfLessThanTen(hours), minutes.toString().addPrefixIfLessThanTen(minutes), seconds.toString().addPrefixIfLessThanTen(seconds))
}

fun List<Connectors>.connectorStandardsLabel(context: Context): String {
    var connectorStandardsLabelText = ""
    // Repeated standards are removed first. Each known name is followed by ", ", and unknown
    // standards add nothing.
    this.map { it.standard }.distinct().forEach { standard ->
        connectorStandardsLabelText += standard.getConnectorName(context).let { connectorsText ->
            if (connectorsText.isNotEmpty()) {
                "$connectorsText, "
            } else {
                ""
            }
        }
    }
    // Dropping the last two characters removes the final ", ". An empty or all-unknown list stays
    // empty.
    connectorStandardsLabelText = connectorStandardsLabelText.dropLast(2)
    return connectorStandardsLabelText
}

fun ArrayList<LanguageAndText>?.getLocalizedText(context: Context): String {
    val languageCode = currentLanguage(context)
    // find returns the first entry in list order that matches either language. So an English entry
    // placed before the device language entry wins, and a null list or no match gives an empty
    // string.
    return this?.find { it.language == languageCode || it.language == Locale.ENGLISH.language }?.text
            ?: ""
}

/**
 * Gives the short weekday name in the app's current locale, upper-cased with the device's default
 * locale.
 */
fun Session.formatSessionStartDay(context: Context) = this.startTime
        .dayOfWeek
        .getDisplayName(TextStyle.SHORT, currentLocale(context))
        .uppercase(Locale.getDefault())

fun OpenSessionDetails.formatOpenSessionStartDay(context: Context) = this.startTime
        .dayOfWeek
        .getDisplayName(TextStyle.SHORT, currentLocale(context))
        .uppercase(Locale.getDefault())

fun VideoView.playSplashVideo(activity: Activity?, callback: () -> Unit) {
    // Without an activity the video is skipped and the callback runs at once.
    if (activity == null) return callback()
    setVideoURI(Uri.parse("android.resource://${activity.packageName}/${R.raw.loading_splash}"))
    // The view fades in over 1000 ms once the video is prepared. fillAfter keeps it fully opaque,
    // and it is raised above other surfaces before playback starts.
    setOnPreparedListener { mp ->
        val myFadeInAnimation = AlphaAnimation(0.0f, 1.0f)
        myFadeInAnimation.duration = 1000
        myFadeInAnimation.fillAfter = true
        this.visibility = View.VISIBLE
        this.startAnimation(myFadeInAnimation)
        this.setZOrderOnTop(true)
        this.setZOrderMediaOverlay(true)
        start()
    }
    // The callback runs only when playback completes.
    setOnCompletionListener { callback() }
}

fun SensoryBrandingView.showBrandingForVisa(activity: Activity?, card: Card?, callback: () -> Unit) {
    // Branding runs only for a card whose type string is "visa" and when an activity is present.
    // Every other case calls the callback straight away.
    if (card != null && card.type == "visa" && activity != null) {
        val window = activity.window
        val decorView = window.decorView
        // The status bar color is saved first, so it can be restored after the animation.
        val originalStatusBarColor = window.statusBarColor
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On M and above the light status bar flag is cleared and the bar takes the view's
            // backdrop color while the branding plays.
            decorView.systemUiVisibility = decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            window.statusBarColor = backdropColor
        }
        visibility = View.VISIBLE
        setSoundEnabled(true)
        // When the animation finishes, the view is hidden, the status bar color is restored, the
        // light flag is set again and then the callback runs. The error argument is not read.
        animate { error ->
            visibility = View.INVISIBLE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.statusBarColor = originalStatusBarColor
                decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
            callback()
        }
    } else {
        callback()
    }
}
