/*
 * Shows a snackbar that stays until dismissed; its retry action refreshes the home view model.
 */
package retry

import app.lorvotor.HomeFragment
import app.lorvotor.HomeViewModel
import com.google.android.material.snackbar.Snackbar
import io.parking.core.R

/** A call of the home page failed on the way: offers to load [state]'s sessions again. */
fun HomeFragment.retryRequest(@Suppress("UNUSED_PARAMETER") state: HomeViewModel.ViewState) {
    // Without a view there is nothing to anchor the snackbar to, so nothing is shown.
    val view = view ?: return
    Snackbar.make(view, R.string.request_failed, Snackbar.LENGTH_INDEFINITE)
        .setAction(R.string.retry) { viewModel.refresh() }
        .show()
}
