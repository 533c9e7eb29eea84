/*
 * An in-place fragment, not a dialog window, which close removes from the parent fragment manager.
 * Rating logs an analytics event with the fragment's arguments, which carry the session id from
 * newInstance, then opens the store page. Not now closes without logging anything.
 */
package review

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import base.BaseFragment
import io.parking.core.R

/** After a paid session: asks for a review of the app in the store, or lets the user go on. */
class AppReviewDialogFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.app_review, container, false).apply {
            findViewById<View>(R.id.rate_button).setOnClickListener {
                analytics.logEvent("app_review_rate", requireArguments())
                // The market: scheme opens the store listing for this app's own package name.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + requireContext().packageName)))
                close()
            }
            findViewById<View>(R.id.not_now_button).setOnClickListener { close() }
        }

    override fun getScreenName() = "app_review"

    /**
     * commit is asynchronous, so the removal happens on a later main-thread pass.
     */
    private fun close() = parentFragmentManager.beginTransaction().remove(this).commit()

    companion object {
        fun newInstance(sessionId: Long) = AppReviewDialogFragment().apply { arguments = bundleOf("session_id" to sessionId) }
    }
}
