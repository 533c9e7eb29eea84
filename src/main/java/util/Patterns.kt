/*
 * Small helpers for the app's text: locale-aware date and time patterns, checks for email and
 * validation-code input, and a roadside-help dialog that hands the dial intent to its caller
 * instead of starting it.
 */
package util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.format.DateFormat
import android.util.Patterns
import androidx.appcompat.app.AlertDialog
import formatting.currentLocale
import io.parking.core.R

/** The date pattern of the app's locale ("MMM d" in English). */
fun dateFormatPattern(context: Context): String = DateFormat.getBestDateTimePattern(currentLocale(context), "MMMd")

/** The time pattern of the device's clock: 24 or 12 hours. */
fun timeFormatPattern(context: Context): String = if (DateFormat.is24HourFormat(context)) "HH:mm" else "h:mm a"

/**
 * True only when the whole string matches Android's email pattern, so surrounding spaces make it
 * fail.
 */
fun String.isValidEmail() = Patterns.EMAIL_ADDRESS.matcher(this).matches()

/** A validation code: 4 to 20 letters and digits. */
fun String.isValidValidationCode() = matches(Regex("[A-Za-z0-9]{4,20}"))

/** Asks whether to call roadside help; yes hands [launch] the dialer's intent. */
fun showCurbsideSosDialog(context: Context, launch: (Intent) -> Unit) {
    AlertDialog.Builder(context)
        .setTitle(R.string.curbside_sos)
        .setMessage(R.string.curbside_sos_message)
        .setNegativeButton(R.string.cancel, null)
        .setPositiveButton(R.string.curbside_sos_call) { _, _ ->
            launch(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + context.getString(R.string.curbside_sos_number))))
        }
        .show()
}
