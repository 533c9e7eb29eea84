/*
 * Maps the account status string to a type; fromValue returns null for an unknown or null string.
 */
package paymentmethod

/** How the account pays its open sessions, as the account status names it. */
enum class PaymentMethodType(val value: String) {
    Wallet("wallet"), Card("card");

    companion object {
        fun fromValue(value: String?) = values().firstOrNull { it.value == value }
    }
}
