/*
 * Shows the PayPal screen from one repository load. A loaded account's email is shown, and the
 * email field and link button appear only when the load ends in ERROR, the case this screen treats
 * as not linked. Linking sends the typed email; on success it flags the shared card list model and
 * closes the screen.
 */
package app.payments.paypal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.payments.CardListSharedViewModel
import base.PaymentBaseController
import io.parking.core.R
import io.parking.core.data.Status
import io.parking.core.data.payments.PaypalRepository
import javax.inject.Inject

/** The user's PayPal account: its details once linked, else an email to link. */
class PaypalController(args: Bundle? = null) : PaymentBaseController(args) {
    @Inject
    lateinit var repository: PaypalRepository

    override val screenName = "paypal"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View = inflater.inflate(R.layout.paypal_screen, container, false)

    override fun onViewCreated(view: View) {
        setupToolbar(view.findViewById<com.google.android.material.appbar.MaterialToolbar>(R.id.toolbar).apply { setTitle(R.string.pay_pal_id) }, true)
        val account = view.findViewById<TextView>(R.id.paypal_account)
        val email = view.findViewById<EditText>(R.id.paypal_email)
        val link = view.findViewById<View>(R.id.save_button)
        repository.load().observe(this) {
            // The text is cleared to null while the answer has no data, for example during
            // LOADING.
            account.text = it.data?.let { linked -> getString(R.string.paypal_linked, linked.email) }
            email.isVisible = it.status == Status.ERROR
            link.isVisible = it.status == Status.ERROR
        }
        link.setOnClickListener {
            // Each tap starts and observes a new link request.
            repository.link(email.text.toString()).observe(this) {
                when (it.status) {
                    Status.SUCCESS -> {
                        ViewModelProvider(activity as FragmentActivity)[CardListSharedViewModel::class.java].newCardAdded.value = true
                        close()
                    }
                    Status.ERROR -> showError(R.string.paypal_error)
                    else -> {}
                }
            }
        }
    }
}
