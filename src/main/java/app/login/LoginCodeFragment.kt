/*
 * Runs the screen where the user types a login code sent to a phone number or email address.
 * onContextAvailable passes the bundle arguments to LoginCodeViewModel, gets a
 * BottomSheetOptionsListViewModel scoped to the host activity, and starts the SMS Retriever; once
 * it starts, a local broadcast receiver copies any 3 to 6 digit code from an incoming message into
 * the code field. onViewCreated feeds code edits to the view model and starts verification from
 * the button, the keyboard Done action or a true submitted value. It also observes loading and
 * credential errors. Picks from the "no access" bottom sheet come back as string resource ids and
 * lead to a resend, a call, or navigation to change the contact. Send results appear as snackbars,
 * and a verify result navigates on with Enter or Create mode depending on its kind.
 */
package app.login

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.options.BottomSheetOptions
import app.options.BottomSheetOptionsListViewModel
import base.PaymentBaseController
import app.navigation.NavigationEventHandler
import app.session.ui.addDisposable
import app.session.ui.requestFocusAndShowKeyboard
import app.session.ui.setOnTextChangedListener
import app.session.ui.clicksThrottled
import app.snackbar.SnackbarBuilder
import app.snackbar.SnackbarMessage
import app.transition.ScreenTransitionHolder
import app.ui.binding.ViewEnterCodeBinding
import viewbinding.viewBinding
import di.Injector
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.auth.api.phone.SmsRetrieverClient
import io.parking.core.R
import io.parking.core.data.Status
import io.parking.core.data.auth.AuthService
import io.parking.core.data.auth.CredentialException
import io.parking.core.data.auth.InvalidInputException
import io.parking.core.data.auth.UnknownErrorException
import io.parking.core.data.auth.WrongCredentialException
import io.parking.core.data.reObserve
import logging.Logger
import javax.inject.Inject

/**
 * onViewCreated uses bottomSheetOptionsListViewModel, a lateinit set in onContextAvailable, so
 * that callback has to run first or the property access throws.
 */
class LoginCodeFragment(args: Bundle?) : PaymentBaseController(args) {

    @Inject
    lateinit var viewModel: LoginCodeViewModel
    /**
     * Taken from the host activity's ViewModelProvider, not this controller, so every lookup of
     * this class within the same activity returns the same instance.
     */
    private lateinit var bottomSheetOptionsListViewModel: BottomSheetOptionsListViewModel
    @Inject
    lateinit var navigationEventHandler: NavigationEventHandler

    private lateinit var smsClient: SmsRetrieverClient
    /**
     * Becomes true only in the success listener of startSmsRetriever; onActivityResumed registers
     * smsReceiver again only when it is set.
     */
    private var smsRetrieverStarted = false
    override val screenName: String = "login_code_entry"
    val enterCodeBinding by viewBinding(ViewEnterCodeBinding::bind)

    // Fills the code field with the code found in an auto-retrieved SMS
    private val smsReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.run {
                // A missing extra gives null, and toString turns it into the text "null", which
                // has no digits, so the regex finds nothing and the field is left alone.
                val smsMessage = getStringExtra("INTENT_EXTRA_SMS_MESSAGE").toString()
                // Takes the first run of digits, greedy up to six: "Code 4821 expires in 10
                // minutes" gives "4821", and "12345678" gives "123456".
                Regex("(\\d{3,6})").find(smsMessage)?.apply {
                    val newCode = groupValues[1]
                    enterCodeBinding.codeField.setCode(newCode)
                }
            }
        }
    }

    /**
     * The label ids also serve as keys: handleOptionClick switches on the id the bottom sheet
     * reports, so every label here needs a matching branch there.
     */
    private val phoneOptions: ArrayList<BottomSheetOptions.Option> = arrayListOf(
        BottomSheetOptions.Option(
            R.drawable.ic_refresh,
            R.string.login_send_code_message_label
        ),
        BottomSheetOptions.Option(
            R.drawable.ic_pencil,
            R.string.login_change_phone
        ),
        BottomSheetOptions.Option(
            R.drawable.ic_phone,
            R.string.login_call_me
        )
    )

    /**
     * Has no call option, and its resend label differs from the phone one so that
     * handleOptionClick can watch emailSendStatus instead of smsSendStatus.
     */
    private val emailOptions: ArrayList<BottomSheetOptions.Option> = arrayListOf(
        BottomSheetOptions.Option(
            R.drawable.ic_refresh,
            R.string.login_resend_code_label
        ),
        BottomSheetOptions.Option(
            R.drawable.ic_pencil,
            R.string.login_change_email
        )
    )

    /**
     * Kept as fields so that every reObserve call on the same LiveData is given the same Observer
     * instance.
     */
    private val submitObserver = Observer<Boolean> { onVerifyRequested(it) }
    private val errorObserver = Observer<CredentialException?>{ showCredentialError(it) }
    private val smsSendStatusObserver = Observer<Status>{ handleSmsSendStatus(it) }
    private val emailSendStatusObserver = Observer<Status>{ handleEmailSendStatus(it) }
    private val optionObserver = Observer<Int>{ handleOptionClick(it) }

    companion object {
        /**
         * The keys must match those read in onContextAvailable. The iso may be null, and then the
         * contact is shown unformatted.
         */
        fun newInstance(value: String, iso: String?, authMethod: AuthService.Method): LoginCodeFragment {
            val bundle = Bundle()
            bundle.putString("value", value)
            bundle.putString("iso", iso)
            bundle.putSerializable("authMethod", authMethod)
            return LoginCodeFragment(bundle)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflater.inflate(R.layout.view_enter_code, container, false)
    }

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        Injector.inject(this)
        // The cast throws if "authMethod" is missing or is not an AuthService.Method; a missing
        // "value" fails with the IllegalArgumentException below, while "iso" may stay null.
        val authMethod = (args.getSerializable("authMethod") as AuthService.Method)
        val value = args.getString("value") ?: throw IllegalArgumentException("Value should not be null")
        viewModel.setAuthParams(authMethod, value, args.getString("iso"))
        // Requires the host activity to be a FragmentActivity, otherwise the cast throws.
        bottomSheetOptionsListViewModel = ViewModelProvider(activity as FragmentActivity).get(BottomSheetOptionsListViewModel::class.java)
        startSmsRetriever()
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        setupToolbar(enterCodeBinding.toolbar)
        enterCodeBinding.subtitle.text = activity?.getString(R.string.login_code_subtitle, getFormattedContact())

        // Any method other than EMAIL, PHONE included, is labelled as SMS.
        val contactString = when (viewModel.authMethod) {
            AuthService.Method.EMAIL -> activity?.getString(R.string.contact_method_email)
            else -> activity?.getString(R.string.contact_method_sms)
        }
        enterCodeBinding.mfaButton.text = activity?.getString(R.string.login_no_access, contactString)
        disposables.addDisposable(enterCodeBinding.mfaButton.clicksThrottled().subscribe {
            when(viewModel.authMethod) {
                AuthService.Method.EMAIL -> analytics.logEvent("login_no_email")
                else -> analytics.logEvent("login_no_sms")
            }
            // Methods other than PHONE and EMAIL fall back to the phone options, which include the
            // call option.
            val options = when (viewModel.authMethod) {
                AuthService.Method.PHONE -> phoneOptions
                AuthService.Method.EMAIL -> emailOptions
                else -> phoneOptions
            }
            val bottomSheetFragmentDialog = BottomSheetOptions.newInstance(options)
            bottomSheetFragmentDialog.show((activity as AppCompatActivity).supportFragmentManager, "bottom sheet")
        })

        // Every change to the visible code reaches the view model. A true value on submitted,
        // observed next, lets the view model start verification without a button press.
        disposables.addDisposable(enterCodeBinding.codeField.codeChanges().subscribe { code ->
            viewModel.onCodeChanged(code)
        })

        viewModel.submitted.reObserve(this, submitObserver)
        disposables.addDisposable(enterCodeBinding.loadingButton.button?.clicksThrottled()?.subscribe {
            verifyCode()
        })
        viewModel.loading.reObserve(this, Observer { updateLoading(it) })
        enterCodeBinding.loadingButton.setButtonText(activity?.getString(R.string.login_verify_button_label))
        viewModel.errors.reObserve(this, errorObserver)
        // Uses plain observe, unlike the reObserve calls above.
        bottomSheetOptionsListViewModel.getOptions().observe(this, optionObserver)

        // The keyboard Done action on the hidden PIN field verifies just like the button; other
        // actions return false and are left to the default handling.
        enterCodeBinding.editPinHidden.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                verifyCode()
                true
            } else false
        }

        // Runs setupPinField on both gaining and losing focus, since the focus flag is ignored.
        enterCodeBinding.editPinHidden.setOnFocusChangeListener { _,_ ->
            setupPinField()
        }
    }

    private fun setupPinField() {
        enterCodeBinding.editPinHidden.apply {
            // Starts each setup from an empty field, so a code half-typed before the focus change
            // is dropped.
            text?.clear()
            // Numeric password variation: the keyboard shows digits and the hidden field masks
            // what is typed.
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            requestFocusAndShowKeyboard()
            this.text?.let { setSelection(it.length) }
            // Mirrors the hidden field into the visible code field: typing "12" sets code "12",
            // and deleting back to empty clears it.
            setOnTextChangedListener { s, start, before, count ->
                if (!s.isNullOrBlank()) {
                    enterCodeBinding.codeField.setCode(s.toString())
                } else {
                    enterCodeBinding.codeField.clearCode()
                }
            }
        }
    }

    private fun startSmsRetriever() {
        // Bound to the host activity; a failure to start is only logged, and smsRetrieverStarted
        // stays false.
        smsClient = SmsRetriever.getClient(activity as FragmentActivity)
        val task = smsClient.startSmsRetriever()
        task.addOnSuccessListener {
            smsRetrieverStarted = true
            // The receiver is registered only after the retriever has started, so no autofill
            // broadcast is listened for before that.
            LocalBroadcastManager.getInstance(activity as Context)
                .registerReceiver(smsReceiver, IntentFilter("INTENT_ACTION_SMS_AUTOFILL"))
        }

        task.addOnFailureListener { exception ->
            Logger.error(exception.toString())
        }
    }

    private fun updateLoading(loading: Boolean?) {
        // A null loading value counts as not loading.
        enterCodeBinding.loadingButton.setLoading(loading ?: false)
    }

    private fun verifyCode() {
        // Each call verifies the code, and its result arrives through the LiveData verify returns.
        // This reacts only to EXISTING and NEW events and ignores null or other kinds. EXISTING
        // passes true and enters with Enter mode, while NEW uses Create mode.
        viewModel.verify().observe(this, Observer<LoginCodeViewModel.NavigationEvent?> { event ->
            when (event?.type) {
                LoginCodeViewModel.NavigationEvent.Kind.EXISTING -> {
                    navigationEventHandler.navigateToCode(router, viewModel.authMethod, viewModel.value, event.value, true, mode = ScreenTransitionHolder.Mode.Enter)
                }
                LoginCodeViewModel.NavigationEvent.Kind.NEW -> {
                    navigationEventHandler.navigateToCode(router, viewModel.authMethod, viewModel.value, event.value, mode = ScreenTransitionHolder.Mode.Create)
                }
                else -> {}
            }
        })
    }

    private fun onVerifyRequested(verifyNow: Boolean) {
        // A false value is ignored; only true starts a verification.
        if (verifyNow) {
            verifyCode()
        }
    }

    private fun showCredentialError(e: CredentialException?) {
        // Wrong and invalid codes clear both the visible and hidden fields so the user retypes. An
        // unknown error keeps the typed code so it can be submitted again. Null hides the error
        // and removes the error state.
        when (e) {
            is WrongCredentialException -> {
                analytics.logEvent("login_incorrect_code", null)
                enterCodeBinding.errorText.text = activity?.getString(R.string.login_invalid_code)
                enterCodeBinding.errorText.visibility = View.VISIBLE
                enterCodeBinding.codeField.clearCode()
                enterCodeBinding.editPinHidden.text?.clear()
                enterCodeBinding.codeField.setError(true)
            }
            is InvalidInputException -> {
                // The message is filled in with the length the exception reports as expected.
                enterCodeBinding.errorText.text = activity?.getString(R.string.parking_phone_number_error, e.desiredLength)
                enterCodeBinding.errorText.visibility = View.VISIBLE
                enterCodeBinding.codeField.clearCode()
                enterCodeBinding.editPinHidden.text?.clear()
                enterCodeBinding.codeField.setError(true)
            }
            is UnknownErrorException -> {
                enterCodeBinding.errorText.text = activity?.getString(R.string.login_unknown_error)
                enterCodeBinding.errorText.visibility = View.VISIBLE
                enterCodeBinding.codeField.setError(true)
            }
            null -> {
                // GONE rather than INVISIBLE, so the hidden error text takes no space.
                enterCodeBinding.errorText.visibility = View.GONE
                enterCodeBinding.codeField.setError(false)
            }
        }
    }

    private fun getFormattedContact(): String {
        // Formatting applies only to phone numbers with a known iso. Separators are stripped
        // first, and a number formatNumber cannot format is shown as entered.
        return if (viewModel.authMethod == AuthService.Method.PHONE && viewModel.iso != null) {
            PhoneNumberUtils.formatNumber(PhoneNumberUtils.stripSeparators(viewModel.value), viewModel.iso) ?: viewModel.value
        } else viewModel.value
    }

    private fun observeSmsSendStatus() {
        // Observation starts only once a send is requested from the bottom sheet, so statuses are
        // not shown before the user asks for a resend or call.
        viewModel.smsSendStatus.reObserve(this, smsSendStatusObserver)
    }

    private fun handleSmsSendStatus(status: Status) {
        when (status) {
            Status.SUCCESS -> {
                // With no activity the text falls back to an empty string, but the snackbar below
                // is then skipped anyway.
                val snackbarMessage = SnackbarMessage.create(activity?.getString(R.string.login_code_verification_sent, getFormattedContact()) ?: "")
                activity?.let {
                    SnackbarBuilder(it)
                        .message(snackbarMessage)
                        .show()
                }
            }
            Status.ERROR -> {
                // Any failure gets the same general error message.
                showMessage(R.string.parking_error_general)
            }
            else -> {}
        }
    }

    private fun observeEmailSend() {
        viewModel.emailSendStatus.reObserve(this, emailSendStatusObserver)
    }

    override fun onActivityPaused(activity: Activity) {
        activity.let {
            // Unregistering stops auto-filled codes from reaching the view while the screen is
            // paused. onActivityResumed registers the receiver again.
            LocalBroadcastManager.getInstance(it).unregisterReceiver(smsReceiver)
        }
        super.onActivityPaused(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        // Without a started retriever there would be no autofill broadcasts to receive, so nothing
        // is registered.
        if (smsRetrieverStarted) {
            LocalBroadcastManager.getInstance(activity).registerReceiver(smsReceiver, IntentFilter("INTENT_ACTION_SMS_AUTOFILL"))
        }
    }

    private fun handleEmailSendStatus(status: Status) {
        when (status) {
            Status.SUCCESS -> {
                val snackbarMessage = SnackbarMessage.create(activity?.getString(R.string.login_email_code_sent, getFormattedContact()) ?: "")
                activity?.let {
                    SnackbarBuilder(it)
                        .message(snackbarMessage)
                        .show()
                }
            }
            Status.ERROR -> {
                showMessage(R.string.parking_error_general)
            }
            else -> {}
        }
    }

    private fun handleOptionClick(label: Int) {
        // label is the string resource id of the chosen option. Both change options go to the same
        // change-contact route, and "call me" still reports through smsSendStatus.
        when (label) {
            R.string.login_send_code_message_label -> {
                analytics.logEvent("login_resend_sms")
                viewModel.sendCode()
                observeSmsSendStatus()
            }
            R.string.login_call_me -> {
                analytics.logEvent("login_call_me")
                // Same request as the SMS resend but with call set, asking for the code by phone
                // call.
                viewModel.sendCode(call = true)
                observeSmsSendStatus()
            }
            R.string.login_resend_code_label -> {
                analytics.logEvent("login_resend_email")
                viewModel.sendCode()
                observeEmailSend()
            }
            R.string.login_change_email -> {
                analytics.logEvent("login_change_email")
                navigationEventHandler.navigateToChangeContact(router)
            }
            R.string.login_change_phone -> {
                analytics.logEvent("login_change_phone")
                navigationEventHandler.navigateToChangeContact(router)
            }
            else -> {
                //do nothing
            }
        }
    }
}
