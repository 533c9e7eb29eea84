/*
 * Holds the SMS alert flags sent within User. isNeverSet is true only for null, so false counts as
 * a choice.
 */
package io.parking.core.data.user

/** The account's SMS alerts: receipts and expiry reminders by text; null until the user chooses. */
data class UserSettings(val smsReceiptPrefs: Boolean? = null, val smsReminderPrefs: Boolean? = null)

fun Boolean?.isNeverSet() = this == null
