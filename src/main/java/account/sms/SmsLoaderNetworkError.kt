/*
 * A data-free SmsLoaderState case; a data class needs one constructor parameter, so Unit fills
 * that slot.
 */
package account.sms

data class SmsLoaderNetworkError(val unit: Unit = Unit) : SmsLoaderState()
