package io.parking.core.data.wallet

/** The user's wallets, and whether automatic reload may be set up (for parking, and for EV charging). */
data class WalletInfo(val wallets: List<Wallet>? = null, val autoReloadAllowed: Boolean = false, val evAutoReloadAllowed: Boolean = false)
