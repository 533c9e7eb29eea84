// Stands in for Google Pay's entry point (com.google.android.gms.wallet.Wallet, play-services-wallet: not served).
package com.google.android.gms.wallet

import android.content.Context

object Wallet {
    class WalletOptions private constructor() {
        /**
         * Takes no environment or theme, unlike Google's.
         */
        class Builder {
            fun build() = WalletOptions()
        }
    }

    @JvmStatic
    fun getPaymentsClient(context: Context, options: WalletOptions) = PaymentsClient()
}
