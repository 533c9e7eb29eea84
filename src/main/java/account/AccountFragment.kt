/*
 * Shows the Account page as a vertical list of text entries, each opening one account screen
 * through the main navigation handler. The list is built inside the session-state callback, so the
 * last entry depends on whether the user is registered. Every tap hands the current activity to
 * the matching navigation function.
 */
package account

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import base.BaseFragment
import io.parking.core.R
import javax.inject.Inject
import navigation.MainNavigationEventHandler
import pager.PagerViewModel

/** The pager's Account page: entries that open the account screens, and sign in or out. */
class AccountFragment : BaseFragment() {
    @Inject
    lateinit var viewModel: PagerViewModel

    @Inject
    lateinit var mainNavigationEventHandler: MainNavigationEventHandler

    override fun getScreenName() = "account"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.account, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view.findViewById(R.id.account_toolbar))
        val entries = view.findViewById<LinearLayout>(R.id.account_entries)
        val navigation = mainNavigationEventHandler
        // Each emission inflates one entry per pair and appends it to the account_entries layout;
        // a pair holds the title string and the navigation function to run. The last pair is
        // chosen per emission: sign out for a registered user, sign in otherwise.
        viewModel.observeSessionState { isRegistered ->
            listOf<Pair<Int, (Activity) -> Unit>>(
                R.string.account_profile to navigation::showProfile,
                R.string.account_payment_methods to navigation::showPaymentMethods,
                R.string.account_wallet to navigation::showWallet,
                R.string.account_sms_alerts to navigation::showSmsAlerts,
                R.string.account_terms to navigation::showTerms,
                R.string.account_parking_history to navigation::showParkingHistory,
                if (isRegistered) R.string.account_sign_out to navigation::signOut else R.string.account_sign_in to navigation::showSignIn,
            ).forEach { (title, open) ->
                val entry = layoutInflater.inflate(R.layout.account_entry, entries, false) as TextView
                entry.setText(title)
                // requireActivity is called at tap time, so the activity the fragment is attached
                // to at that moment is the one passed.
                entry.setOnClickListener { open(requireActivity()) }
                entries.addView(entry)
            }
        }
    }
}
