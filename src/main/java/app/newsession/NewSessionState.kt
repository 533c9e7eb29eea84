package app.newsession

import io.parking.core.data.user.GatedToken
import io.parking.core.data.wallet.Wallet

/** What the quick park sheet offers besides its rows: the auto-reload and repeat-pay buttons. */
data class NewSessionState(
    val reloadVisible: Boolean? = null,
    val evReloadVisible: Boolean? = null,
    val autoReloadAllowed: Boolean? = null,
    val wallets: List<Wallet>? = null,
    val gatedToken: GatedToken? = null
)
