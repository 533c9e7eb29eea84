/*
 * Defines the states the SMS preferences view model posts to its screen, plus the phone data kept
 * across recreation and the data sent on save. Screens act on the concrete subclass; only the two
 * phone models carry data.
 */
package account.sms

import io.parking.core.data.user.UserType

/** What the SMS alerts screen shows; each screen acts on the states it knows. */
abstract class SmsPreferencesState

/** The account's number and choices ([country] its region). */
class SavedPhoneStateModel(
    val userType: UserType?, val country: String?, val phone: String, val receiptsEnabled: Boolean, val remindersEnabled: Boolean
) : SmsPreferencesState()

/** A number typed before the screen was made again, kept over the account's. */
class RestoredPhoneStateModel(val userType: UserType?, val country: String?, val phone: String) : SmsPreferencesState()

/**
 * Posted when the account fails to load or the preferences fail to save.
 */
class ErrorStateModel : SmsPreferencesState()

/** The choices are being saved. */
class LoadingStateModel : SmsPreferencesState()

class ContentStateModel : SmsPreferencesState()

/**
 * Posted when a load starts, and again just before the error of a failed save.
 */
class HideProgress : SmsPreferencesState()

/** Saved: the screen is done. */
class ExitScreen : SmsPreferencesState()

/** A number the screen had when it was made again. */
data class SavedPhoneState(val countryIso: String, val phone: String)

/** [countryCodeWithPrefix] is e.g. "+1", [national] the number within that country. */
data class PhoneSubmission(val national: String, val countryCodeWithPrefix: String, val receipts: Boolean, val reminders: Boolean)

/** Base of the SMS loader's states. */
sealed class SmsLoaderState

class SmsPreferencesRequired : ViewState()

class SmsPreferencesNotRequired : ViewState()
