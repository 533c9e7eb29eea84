package io.parking.core.data.user

/** The account's SMS alerts: receipts and expiry reminders by text; null until the user chooses. */
data class UserSettings(val smsReceiptPrefs: Boolean? = null, val smsReminderPrefs: Boolean? = null)

fun Boolean?.isNeverSet() = this == null

enum class UserType { EMAIL, PHONE }

/** How the account signs in: by its email, else by its phone number (whose number it then keeps). */
val User.userType: UserType?
    get() = when {
        !email.isNullOrEmpty() -> UserType.EMAIL
        !phone.isNullOrEmpty() -> UserType.PHONE
        else -> null
    }
