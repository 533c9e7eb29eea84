/*
 * Picks the SMS tile's subtitle from the two SMS preferences. The checks run in order, so both
 * unset wins over the rest and both true wins over either one alone. Any other mix, such as one
 * false and one unset, shows the off text.
 */
package app.session.detail

import android.content.Context
import io.parking.core.R
import io.parking.core.data.user.UserSettings
import io.parking.core.data.user.isNeverSet
import javax.inject.Inject

/** The SMS alerts tile's subtitle: which alerts the account gets by text. */
class SmsTileHelper @Inject constructor(private val context: Context) {
    fun getSubtitle(settings: UserSettings): String = context.getString(
        when {
            settings.smsReceiptPrefs.isNeverSet() && settings.smsReminderPrefs.isNeverSet() -> R.string.sms_subtitle_not_set
            settings.smsReceiptPrefs == true && settings.smsReminderPrefs == true -> R.string.sms_subtitle_both
            settings.smsReceiptPrefs == true -> R.string.sms_subtitle_receipts
            settings.smsReminderPrefs == true -> R.string.sms_subtitle_reminders
            else -> R.string.sms_subtitle_off
        }
    )
}
