/*
 * The sealed root of the states SmsSettingsViewModel publishes, such as SmsPreferencesRequired.
 */
package account.sms

sealed class ViewState
