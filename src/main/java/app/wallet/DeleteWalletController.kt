/*
 * Confirmation screen for deleting one wallet, made by newInstance with the wallet ID and its
 * currency in the args. Cancel closes it; Delete asks the repository to delete and watches the
 * result, tied to this controller's view lifecycle. On success the wallet list is requested again
 * and the backstack is cut back; an error shows a snackbar.
 */
package app.wallet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import base.PaymentBaseController
import io.parking.core.R
import io.parking.core.data.Status
import io.parking.core.data.wallet.WalletRepository
import javax.inject.Inject

/** Asks before deleting a wallet; once deleted, leaves with the wallet's screen below. */
class DeleteWalletController(args: Bundle) : PaymentBaseController(args) {
    @Inject lateinit var walletRepository: WalletRepository

    override val screenName = "delete_wallet"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View = inflater.inflate(R.layout.delete_wallet, container, false)

    override fun onViewCreated(view: View) {
        setupToolbar(view.findViewById(R.id.toolbar), true)
        // The currency is required; newInstance always puts it in.
        view.findViewById<TextView>(R.id.delete_wallet_message).text = getString(R.string.delete_wallet_message, args.getString(CURRENCY)!!)
        view.findViewById<View>(R.id.cancel_button).setOnClickListener { close() }
        view.findViewById<View>(R.id.delete_button).setOnClickListener { delete() }
    }

    /**
     * Observed with the controller as owner, so results stop arriving once its view is destroyed;
     * LOADING changes nothing on screen.
     */
    private fun delete() = walletRepository.deleteWallet(args.getLong(WALLET_ID)).observe(this) {
        when (it.status) {
            Status.SUCCESS -> {
                walletRepository.getWallets(true)
                // Drops this screen and the wallet screen under it: [list, wallet, delete] becomes
                // [list]; [wallet, delete] becomes empty, and the activity finishes instead.
                val rest = router.backstack.dropLast(2)
                if (rest.isEmpty()) activity?.finish() else router.setBackstack(rest, null)
            }
            Status.ERROR -> showError(R.string.delete_wallet_error)
            Status.LOADING -> {}
        }
    }

    companion object {
        private const val WALLET_ID = "WALLET_ID"
        private const val CURRENCY = "CURRENCY"

        fun newInstance(walletId: Long, currency: String) = DeleteWalletController(Bundle().apply {
            putLong(WALLET_ID, walletId)
            putString(CURRENCY, currency)
        })
    }
}
