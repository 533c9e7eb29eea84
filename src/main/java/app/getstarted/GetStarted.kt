/*
 * Shows one sign-in form for either an email or a phone number, chosen by the Method stored in the
 * controller's arguments. A tap on submit sends the trimmed text to the auth repository's code
 * request and observes the resulting resource to drive the button's loading state. On success it
 * pushes the code screen with the same value, and on error it shows a message under the field. The
 * switch button replaces this controller with one for the other method, so going back does not
 * return to the first form.
 */
package app.getstarted

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import app.login.LoginCodeFragment
import app.webview.withTransitions
import base.PaymentBaseController
import com.bluelinelabs.conductor.RouterTransaction
import com.google.android.material.textfield.TextInputLayout
import io.parking.core.R
import io.parking.core.data.Status
import io.parking.core.data.auth.AuthRepository
import io.parking.core.data.auth.AuthService.Channel
import io.parking.core.data.auth.AuthService.Method
import io.parking.core.ui.widgets.LoadingButton
import java.util.Locale
import javax.inject.Inject

/** Get started: asks for the phone number or the email, requests a sign-in code for it and opens the code screen. */
class GetStartedController(args: Bundle) : PaymentBaseController(args) {
    @Inject
    lateinit var authRepository: AuthRepository

    /**
     * The bundle must hold a Method under METHOD, as newInstance puts it there; it is read again
     * on every access.
     */
    private val method get() = args.getSerializable(METHOD) as Method

    override val screenName = "login_get_started"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View = inflater.inflate(R.layout.view_get_started, container, false)

    override fun onViewCreated(view: View) {
        val isEmail = method == Method.EMAIL
        setupToolbar(view.findViewById(R.id.toolbar), true)
        view.findViewById<TextView>(R.id.title_text).setText(if (isEmail) R.string.get_started_email else R.string.get_started_phone)
        val layout = view.findViewById<TextInputLayout>(R.id.contact_layout)
        layout.setHint(if (isEmail) R.string.get_started_email_hint else R.string.get_started_phone_hint)
        val input = view.findViewById<EditText>(R.id.contact_input)
        // Email gets a text keyboard with the email variation, and phone gets the phone keypad.
        input.inputType = if (isEmail) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS else InputType.TYPE_CLASS_PHONE
        val send = view.findViewById<LoadingButton>(R.id.submit_button)
        send.button.setOnClickListener {
            // The trimmed text is both where the code is sent and what the code screen is given to
            // verify against.
            val value = input.text.toString().trim()
            // Clearing the old error first means a new request starts without the last failure's
            // message.
            layout.error = null
            authRepository.requestCode(method, value, if (isEmail) Channel.EMAIL else Channel.SMS).observe(this) {
                // Any status other than LOADING, success or error alike, ends the button's
                // spinner.
                send.setLoading(it.status == Status.LOADING)
                if (it.status == Status.SUCCESS) {
                    // Only phone sign-in passes a region to the code screen: the device locale's
                    // country, such as "US".
                    val iso = if (isEmail) null else Locale.getDefault().country
                    router.pushController(RouterTransaction.with(LoginCodeFragment.newInstance(value, iso, method)).withTransitions())
                } else if (it.status == Status.ERROR) {
                    // HTTP 422 gets the invalid-input text. Every other failure, including one
                    // that carries no error, gets the general message.
                    layout.error = getString(if (it.error?.code == 422) R.string.get_started_invalid else R.string.parking_error_general)
                }
            }
        }
        view.findViewById<TextView>(R.id.switch_button).apply {
            setText(if (isEmail) R.string.get_started_use_phone else R.string.get_started_use_email)
            // Replacing rather than pushing keeps a single get-started screen on the back stack
            // while the user toggles between the two forms.
            setOnClickListener { router.replaceTopController(RouterTransaction.with(newInstance(if (isEmail) Method.PHONE else Method.EMAIL))) }
        }
    }

    companion object {
        private const val METHOD = "method"

        fun newInstance(method: Method) = GetStartedController(bundleOf(METHOD to method))
    }
}

/** Get started with the email. [fbAvailable] would offer Facebook sign-in, which this app does not carry. */
object EmailGetStarted {
    fun newInstance(@Suppress("UNUSED_PARAMETER") fbAvailable: Boolean) = GetStartedController.newInstance(Method.EMAIL)
}

/** Get started with the phone number. [fbAvailable] would offer Facebook sign-in, which this app does not carry. */
object SocialGetStarted {
    fun newInstance(@Suppress("UNUSED_PARAMETER") fbAvailable: Boolean) = GetStartedController.newInstance(Method.PHONE)
}
