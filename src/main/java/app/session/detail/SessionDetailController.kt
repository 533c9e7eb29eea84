/*
 * Shows the details of one parking session, either a regular session or an open session as chosen
 * by the IS_OPEN_SESSION argument, and offers actions on it through a horizontal tile carousel.
 * State from SessionDetailViewModel reaches stateObserver, which binds the header and detail rows,
 * handles one-shot events such as export, wallet check, stop, saved sessions and quote, and
 * rebuilds the tiles. Tile clicks go through onActionClicked to dialogs, navigation or view-model
 * calls. The flags isLoading, isSavedSession and platformSessionId are shared by the saved-session
 * calls, and refreshActionItems must run after any of them changes so the carousel matches.
 */
package app.session.detail

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.DefaultItemAnimator
import base.PaymentBaseController
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import payment.session.ConfirmPaymentViewModel
import app.ui.binding.EmailDialogBinding
import app.ui.binding.TimeHeaderBinding
import app.ui.binding.ValidationDialogBinding
import databinding.ViewHistoryDetailBinding
import decoration.SpacingItemDecoration
import di.Injector
import bridalin.ExtendSessionController
import app.session.ui.addDisposable
import extensions.bindSession
import app.session.ui.getTypeLabel
import extensions.getDurationText
import extensions.getFormattedPrice
import app.session.ui.isSessionActive
import extensions.logContext
import extensions.zoneTime
import app.session.ui.clicksThrottled
import app.session.ui.createQrBitmap
import app.session.detail.DetailPickerAdapter.Item.ItemAction
import io.parking.core.R
import io.parking.core.data.Status
import io.parking.core.data.lineitem.LineItem
import io.parking.core.data.payments.cards.Card
import io.parking.core.data.quote.QuoteService
import io.parking.core.data.reObserve
import io.parking.core.data.session.Session
import io.parking.core.data.session.SessionService
import io.parking.core.data.session.Transaction
import io.parking.core.data.session.opensession.OpenSessionDetails
import io.parking.core.data.user.UserSettings
import io.parking.core.data.vehicle.Vehicle
import io.parking.core.data.wallet.hasErrors
import io.parking.core.ui.activities.controller.ControllerActivity
import io.parking.core.ui.widgets.details.DetailsView
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import logging.Logger
import app.snackbar.SnackbarMessage
import navigation.MainNavigationEventHandler
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import payment.PaymentMethod
import paymentmethods.CardPaymentMethod
import paymentmethods.WalletPaymentMethod
import preferences.AccountPreferences
import viewbinding.viewBinding
import util.DialogBuilder
import util.dateFormatPattern
import util.formatCurrency
import formatting.formatTime
import util.isValidEmail
import util.isValidValidationCode
import util.showCurbsideSosDialog
import util.timeFormatPattern

/**
 * Controller for the session detail screen. It listens to scroll changes to animate the toolbar
 * elevation, and it acts as the dismiss listener handed to the extend-session flow so that flow
 * can report a failure back here.
 */
class SessionDetailController(args: Bundle) :
    PaymentBaseController(args),
    ViewTreeObserver.OnScrollChangedListener,
    ExtendSessionController.DismissListener {

    /**
     * View binding for the inflated session_detail layout. It is only usable between view creation
     * and destruction, so every bind and populate method assumes a live view.
     */
    private val historyDetailBinding by viewBinding(ViewHistoryDetailBinding::bind)

    /**
     * Injected in onAttach, so it must not be touched before attach has run.
     */
    @Inject
    lateinit var viewModel: SessionDetailViewModel

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    /**
     * Shared with the payment confirmation flow. It carries the extended session id and the
     * payment result back to this screen.
     */
    @Inject
    lateinit var confirmPaymentSharedViewModel: ConfirmPaymentViewModel

    /**
     * Shared with other screens. A successful stop posts true to its sessionStopped value.
     */
    @Inject
    lateinit var sessionDetailSharedViewModel: SessionDetailSharedViewModel

    @Inject
    lateinit var mainNavigationEventHandler: MainNavigationEventHandler

    /**
     * Builds the subtitle text of the SMS alerts tile from the user's settings.
     */
    @Inject
    lateinit var smsTileHelper: SmsTileHelper

    /**
     * Assigned only in bindScrollListener, which is why onDestroyView checks isInitialized before
     * using it.
     */
    private lateinit var scrollView: NestedScrollView
    /**
     * Last scroll position that changed the toolbar state. Zero means the toolbar is flat and any
     * non-zero value means it is raised, so it works as a two-state flag.
     */
    private var scrollOffset: Int = 0
    /**
     * Ticker that refreshes the active session's time header. A new bind disposes the previous one
     * so only one ticker runs at a time.
     */
    private var timerSubscription: Disposable? = null
    /**
     * Stop-parking dialog kept so the stopResponse branch of stateObserver can show its progress
     * bar and dismiss it when the request finishes.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Copied from the feature configuration in onViewCreated. It decides whether the save-session
     * tile and the park-here-again button appear.
     */
    private var parkHereAgainEnabled = false
    /**
     * Whether this session is already in the user's saved sessions. It selects between the save
     * tile and the remove tile.
     */
    private var isSavedSession = false
    /**
     * Starts true so the save or remove tile shows its loading state until the saved sessions have
     * loaded or failed.
     */
    private var isLoading = true
    /**
     * Id of the saved-session record on the platform. It is set on load or after a save, and it is
     * what deleteSavedSession sends.
     */
    private var platformSessionId: String? = null

    override val screenName: String = "parking_transaction_detail"
    /**
     * Created once per controller rather than per view, so it and its click subscription outlive
     * view recreation. setupCarousel relies on that to subscribe only once.
     */
    private val detailPickerAdapter = DetailPickerAdapter()

    /**
     * Main reaction to every ViewState emission. Values read with peekContent are re-applied on
     * each emission, while getContentIfNotHandled consumes one-shot events so they act only once.
     */
    private val stateObserver = Observer<SessionDetailViewModel.ViewState> { state ->
        val session = state.session?.peekContent()?.data
        val isDetailedHeader = state.isDetailedHeader
        // Regular session data is ignored when this screen shows an open session. Open sessions
        // are bound by bindOpenSessionHeader below.
        if (session != null && !args.getBoolean("IS_OPEN_SESSION", false)) {
            bindSessionHeader(session, viewModel.getLocationTypeName(activity!!), isDetailedHeader)
        }

        val openSessionDetails = state.openSession?.peekContent()?.data
        if (openSessionDetails != null) {
            bindOpenSessionHeader(openSessionDetails, viewModel.getLocationTypeName(activity!!))
        }

        state.receiptExport?.getContentIfNotHandled()?.let { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    resources?.getString(R.string.receipt_export_success)?.let {
                        showSnackbar(SnackbarMessage.success(it))
                    }
                }
                Status.ERROR -> showGenericError()
                Status.LOADING -> Unit
            }
        }

        // The wallet check runs before extending a session. A wallet without errors opens the
        // extend screen with this controller as the dismiss listener.
        state.walletCheck?.let { walletEvent ->
            val sessionId = state.session?.peekContent()?.data?.id
            // The event is consumed here even when sessionId is null, so it is not replayed on a
            // later emission.
            val resource = walletEvent.getContentIfNotHandled()
            if (sessionId != null && resource != null) {
                when (resource.status) {
                    Status.SUCCESS -> {
                        val wallet = resource.data
                        if (wallet != null && wallet.hasErrors()) {
                            showSnackbar(SnackbarMessage.error(resources?.getString(R.string.wallet_error) ?: ""))
                        } else {
                            analytics.logEvent("parking_session_active_details_extend")
                            mainNavigationEventHandler.showExtendSession(router, sessionId, this)
                        }
                    }
                    Status.ERROR -> {
                        resource.error?.let { error ->
                            // client errors are reported through the extend callback
                            if (error.code in 400 until 500) {
                                onDismiss()
                            } else {
                                showGenericError()
                            }
                        }
                    }
                    Status.LOADING -> Unit
                }
            }
        }

        // Result of the stop request started from the stop-parking dialog.
        state.stopResponse?.getContentIfNotHandled()?.let { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    analytics.logEvent("parking_session_active_stop_confirm")
                    sessionDetailSharedViewModel.sessionStopped.postValue(true)
                    val stopResponse = resource.data
                    if (stopResponse != null) {
                        // Non-null only when the stopped session, the application context and the
                        // activity are all present and the amount snackbar was shown. Otherwise
                        // the code falls back to the cancelled message or the generic error below.
                        val summaryShown = stopResponse.session?.let { stoppedSession ->
                            applicationContext?.let { context ->
                                val amount = stoppedSession.total.formatCurrency(stoppedSession.currency, context)
                                activity?.let {
                                    showSnackbar(
                                        SnackbarMessage.success(
                                            it.resources.getString(R.string.session_stopped_amount, amount)
                                        )
                                    )
                                }
                            }
                        }
                        if (summaryShown == null) {
                            if (stopResponse.canceled == true) {
                                activity?.let {
                                    showSnackbar(SnackbarMessage.success(it.resources.getString(R.string.session_cancelled)))
                                }
                            } else {
                                showGenericError()
                            }
                        }
                    }
                    // Runs after any success, even when stopResponse has no data, so the dialog
                    // closes and the screen pops back.
                    alertDialog?.dismiss()
                    navigateBack()
                }
                Status.ERROR -> {
                    alertDialog?.dismiss()
                    showGenericError()
                }
                // Shows the progress bar and hides the stop button while the request runs.
                // INVISIBLE keeps the button's space so the dialog does not resize.
                Status.LOADING -> {
                    alertDialog?.let { dialog ->
                        dialog.findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.VISIBLE
                        dialog.findViewById<Button>(R.id.button_stop)?.visibility = View.INVISIBLE
                    }
                }
            }
        }

        state.user?.getContentIfNotHandled()?.let { resource ->
            when (resource.status) {
                // A loaded user brings the email and the SMS settings, so the tiles are rebuilt.
                // setupCarousel ends by calling refreshActionItems.
                Status.SUCCESS -> setupCarousel()
                Status.ERROR -> showGenericError()
                else -> Unit
            }
        }

        // Every emission that still carries a quote id starts checkout. startLorvoTorCheckout
        // clears the quote at its end, so the next emission does not launch the screen a second
        // time.
        state.quoteId?.let { startLorvoTorCheckout(it) }

        when (state.requestStatus) {
            SessionDetailViewModel.ViewState.RequestStatus.QUOTE_REQUEST -> {
                state.quoteErrorType?.let { showQuoteError(it) }
                // Clears the request status after handling it, so the same error is not shown
                // again on the next emission.
                viewModel.clearRequestEvent()
            }
            SessionDetailViewModel.ViewState.RequestStatus.QUICK_PARK_UNAVAILABLE -> {
                showError(R.string.quick_park_unavailable)
                viewModel.clearRequestEvent()
            }
            else -> Unit
        }

        // Saved sessions decide which save or remove tile is shown. Both the success and the error
        // paths end the loading state of that tile.
        state.savedSessions?.getContentIfNotHandled()?.let { resource ->
            when (resource.status) {
                Status.SUCCESS -> onSavedSessionsLoaded(resource.data)
                Status.ERROR -> {
                    isLoading = false
                    refreshActionItems()
                }
                Status.LOADING -> isLoading = true
                else -> Unit
            }
        }

        // Both calls set the same swipe indicator, so the value from the second call, which
        // follows the session resource, is what stays.
        setRefreshing(state.openSession?.peekContent()?.status == Status.LOADING)
        setRefreshing(state.session?.peekContent()?.status == Status.LOADING)
    }

    /**
     * Closes the host activity after a successful payment in the confirmation flow. Any non-null
     * result is then cleared so it does not fire again when observed anew.
     */
    private val finishObserver = Observer<ConfirmPaymentViewModel.PaymentResult?> { result ->
        if (result != null) {
            when (result) {
                ConfirmPaymentViewModel.PaymentResult.SUCCESS -> activity?.finish()
                else -> Unit
            }
            confirmPaymentSharedViewModel.clearPaymentResult()
        }
    }

    override fun onAttach() {
        super.onAttach()
        // Injection must come before the observer is attached, because viewModel is a lateinit
        // field.
        Injector.inject(this)
        viewModel.state.reObserve(this, stateObserver)
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)

        // newInstance stores SESSION_ID only when it is non-null, so -1 stands for a missing id
        // here.
        val sessionId = args.getLong("SESSION_ID", -1L)
        val platformSessionId = args.getString("PLATFORM_SESSION_ID", String())
        val isOpenSession = args.getBoolean("IS_OPEN_SESSION")

        // Loading needs the activity. Without one the view-model is neither set up nor asked to
        // load anything.
        if (activity != null) {
            viewModel.setup(activity!!)

            if (isOpenSession) {
                viewModel.loadOpenSession(sessionId, platformSessionId)
            } else {
                viewModel.loadSession(sessionId)
            }

            viewModel.loadAccountData()
        }

        setupToolbar(historyDetailBinding.toolbar, true)

        parkHereAgainEnabled = viewModel.configuration.settings.features.isParkHereAgainEnabled

        // Reports the id of a session that was just extended. onSessionIdChanged removes this
        // observer at once, so the payment summary is handled a single time for each registration.
        confirmPaymentSharedViewModel.extendedSessionId.reObserve(this) { extendedSessionId ->
            onSessionIdChanged(this, extendedSessionId)
        }

        confirmPaymentSharedViewModel.paymentResult.observe(this, finishObserver)

        // Drives the spinner on the park-here-again button while the park-again request runs.
        viewModel.parkAgainLoading.observe(this, Observer { loading ->
            historyDetailBinding.parkHereAgainButton.setLoading(loading)
        })

        // Pull-to-refresh repeats the initial load, picking the same open or regular path with the
        // same ids.
        historyDetailBinding.swipeRefresh.setOnRefreshListener {
            refreshSession(isOpenSession, this, sessionId, platformSessionId)
        }
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        // The scroll view is assigned only when a header has been bound, so a view destroyed
        // before any data arrived has no listener to remove.
        if (::scrollView.isInitialized) {
            scrollView.viewTreeObserver.removeOnScrollChangedListener(this)
        }
    }

    /**
     * Raises the toolbar when content scrolls away from the top and lowers it on return. Example:
     * scrollY goes 0 to 40, so elevation animates 0 to 6 and scrollOffset becomes 40. Moving on to
     * 80 animates nothing. Returning to 0 animates 6 to 0 and resets scrollOffset to 0.
     */
    override fun onScrollChanged() {
        scrollView.run {
            if (scrollOffset == 0) {
                if (scrollY > 0) {
                    ObjectAnimator.ofFloat(historyDetailBinding.toolbar, "elevation", 0f, 6f).apply {
                        duration = 100
                        start()
                    }
                    scrollOffset = scrollY
                }
            } else {
                if (scrollY == 0) {
                    // scrollY is 0 in this branch, so the animation ends at elevation 0.
                    ObjectAnimator.ofFloat(historyDetailBinding.toolbar, "elevation", 6f, scrollY.toFloat()).apply {
                        duration = 100
                        start()
                    }
                    scrollOffset = scrollY
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View = inflater.inflate(R.layout.session_detail, container, false)

    fun navigateBack() {
        activity?.onBackPressed()
    }

    /**
     * Called by the extend-session flow and by the wallet check for 4xx errors. It always reports
     * an extension failure.
     */
    override fun onDismiss() {
        resources?.let {
            showSnackbar(SnackbarMessage.error(it.getString(R.string.extend_session_error)))
        }
    }

    /**
     * Picks the tile set for the screen mode. Open sessions get the payment and receipt tiles, and
     * regular sessions get the parking actions.
     */
    private fun buildActionItems(settings: UserSettings?, hasEmail: Boolean, session: Session?, isLoading: Boolean, paymentMethod: PaymentMethod.Type): List<DetailPickerAdapter.Item> {
        val items = mutableListOf<DetailPickerAdapter.Item>()
        if (args.getBoolean("IS_OPEN_SESSION", false)) {
            items += buildPreSessionItems(hasEmail, session?.endTime, session?.entryexittype, paymentMethod)
        } else {
            items += buildSessionActions(session, settings, isLoading, hasEmail)
        }
        return items.toList()
    }

    /**
     * An ongoing open session has a null endTime. Example: ongoing, qrgated, CARD and a user with
     * an email gives [QR_CODE, UPDATE_FUNDING_SOURCE]. The same session once ended gives only
     * [EXPORT_RECEIPTS].
     */
    private fun buildPreSessionItems(hasEmail: Boolean, endTime: OffsetDateTime?, entryExitType: String?, paymentMethod: PaymentMethod.Type): List<DetailPickerAdapter.Item> {
        val items = mutableListOf<DetailPickerAdapter.Item>()
        if (endTime == null) {
            if (entryExitType == "qrgated") {
                items.add(
                    DetailPickerAdapter.Item(
                        R.drawable.details_scan_code,
                        getString(R.string.parking_transaction_details_action_qr_code),
                        "",
                        ItemAction.QR_CODE
                    )
                )
            }
            // Only card and wallet get a tile. Any other payment type adds nothing here.
            when (paymentMethod) {
                PaymentMethod.Type.CARD -> {
                    items.add(
                        DetailPickerAdapter.Item(
                            R.drawable.action_payment,
                            getString(R.string.parking_transaction_details_update_payment_method),
                            "",
                            ItemAction.UPDATE_FUNDING_SOURCE
                        )
                    )
                }
                PaymentMethod.Type.WALLET -> {
                    items.add(
                        DetailPickerAdapter.Item(
                            R.drawable.action_wallet,
                            getString(R.string.parking_transaction_details_manage_wallet),
                            "",
                            ItemAction.MANAGE_WALLET
                        )
                    )
                }
                else -> Unit
            }
        }
        // An ongoing session only prompts to set up receipts when the user has no email. An ended
        // one always gets a receipt tile, either export or set up.
        if (endTime == null) {
            if (!hasEmail) {
                items.add(
                    DetailPickerAdapter.Item(
                        R.drawable.action_receipts,
                        getString(R.string.parking_transaction_details_action_setup_receipts),
                        "",
                        ItemAction.SET_UP_RECEIPTS
                    )
                )
            }
        } else {
            items.add(buildReceiptItem(hasEmail))
        }
        return items.toList()
    }

    /**
     * Parking action tiles appear only while the session is active, each gated by its zone setting
     * or feature flag. The receipt tile is always present and the save tile depends on the
     * park-here-again flag. List order is the carousel order.
     */
    private fun buildSessionActions(session: Session?, settings: UserSettings?, isLoading: Boolean, hasEmail: Boolean): List<DetailPickerAdapter.Item> {
        val items = mutableListOf<DetailPickerAdapter.Item>()
        if (session != null && session.isSessionActive()) {
            if (session.zone.settings.extensionsEnabled) {
                items.add(
                    DetailPickerAdapter.Item(
                        R.drawable.action_add_time,
                        getString(R.string.add_time),
                        "",
                        ItemAction.ADD_TIME
                    )
                )
            }
            // The SMS tile also needs the user's settings for its subtitle, so it is left out
            // until the user has loaded.
            if (session.zone.settings.smsEnabled && settings != null) {
                items.add(
                    DetailPickerAdapter.Item(
                        R.drawable.action_sms,
                        getString(R.string.sms_alerts),
                        smsTileHelper.getSubtitle(settings),
                        ItemAction.SMS_ALERTS
                    )
                )
            }
            if (session.zone.settings.stopParkingEnabled) {
                items.add(
                    DetailPickerAdapter.Item(
                        R.drawable.action_stop,
                        getString(R.string.stop_parking),
                        "",
                        ItemAction.STOP_PARKING
                    )
                )
            }
            if (viewModel.configuration.settings.features.isCurbsideSosEnabled) {
                items.add(
                    DetailPickerAdapter.Item(
                        R.drawable.action_sos,
                        getString(R.string.curbside_sos),
                        "",
                        ItemAction.CURBSIDE_SOS,
                        isDestructive = true
                    )
                )
            }
        }
        items.add(buildReceiptItem(hasEmail))
        if (parkHereAgainEnabled) {
            items.add(buildSaveSessionItem(isLoading))
        }
        return items.toList()
    }

    /**
     * With an email on file the receipt can be exported. Without one the tile leads to the dialog
     * that collects an email.
     */
    private fun buildReceiptItem(hasEmail: Boolean): DetailPickerAdapter.Item {
        return if (hasEmail) {
            DetailPickerAdapter.Item(
                R.drawable.action_email,
                getString(R.string.parking_transaction_details_action_export_receipts),
                "",
                ItemAction.EXPORT_RECEIPTS
            )
        } else {
            DetailPickerAdapter.Item(
                R.drawable.action_receipts,
                getString(R.string.parking_transaction_details_action_setup_receipts),
                "",
                ItemAction.SET_UP_RECEIPTS
            )
        }
    }

    /**
     * Toggles between the save and remove tiles on isSavedSession. isLoading is passed through so
     * the tile can show progress while a save, delete or load runs.
     */
    private fun buildSaveSessionItem(isLoading: Boolean): DetailPickerAdapter.Item {
        return if (!isSavedSession) {
            DetailPickerAdapter.Item(
                R.drawable.star_icon,
                getString(R.string.sqp_save_session_action_add),
                "",
                ItemAction.SAVE_SESSION,
                isLoading
            )
        } else {
            DetailPickerAdapter.Item(
                R.drawable.star_filled_icon,
                getString(R.string.sqp_save_session_action_remove),
                "",
                ItemAction.REMOVE_SESSION,
                isLoading
            )
        }
    }

    /**
     * Dialog that collects an email for receipts. Sending validates the address, updates it
     * through the view-model and closes once the user resource reports success.
     */
    private fun showEmailReceiptDialog() {
        val act = activity ?: return
        val builder = AlertDialog.Builder(act)
        val alertView = EmailDialogBinding.inflate(act.layoutInflater)
        val dialog = builder.setView(alertView.root).create()
        val emailEditText: TextInputEditText = alertView.emailEditText
        val emailEditTextForm: TextInputLayout = alertView.emailTextInputLayout

        // Tapping outside closes the dialog without sending anything.
        dialog.setCanceledOnTouchOutside(true)
        alertView.cancelButton.setOnClickListener { dismissDialog(dialog, it) }
        alertView.clearButton.setOnClickListener { clearEmailField(emailEditText, emailEditTextForm, it) }
        // Clears the error as soon as the user edits the field again.
        emailEditText.addTextChangedListener(EmailTextWatcher(emailEditTextForm))
        alertView.sendButton.setOnClickListener { sendReceiptEmail(emailEditText, emailEditTextForm, this, dialog, alertView, it) }

        dialog.show()
    }

    private fun dismissDialog(alertDialog: AlertDialog, view: View) {
        alertDialog.dismiss()
    }

    private fun clearEmailField(emailEditText: TextInputEditText, emailEditTextForm: TextInputLayout, view: View?) {
        emailEditText.text?.clear()
        emailEditTextForm.error = ""
    }

    private fun sendReceiptEmail(
        emailEditText: TextInputEditText,
        emailEditTextForm: TextInputLayout,
        controller: SessionDetailController,
        alertDialog: AlertDialog,
        alertView: EmailDialogBinding,
        view: View
    ) {
        // An invalid address stays in the dialog with an inline error and makes no request.
        val emailText = emailEditText.text.toString()
        if (!emailText.isValidEmail()) {
            emailEditTextForm.error = controller.getString(R.string.invalid_email)
            return
        }

        controller.viewModel.updateEmail(emailText)

        // The outcome arrives through the shared state, so an EmailObserver is added with this
        // controller as its lifecycle owner.
        controller.viewModel.state.observe(controller, EmailObserver(controller, alertDialog, emailEditTextForm, alertView))
    }

    private class EmailTextWatcher(val emailEditTextForm: TextInputLayout) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            emailEditTextForm.error = null
        }
    }

    /**
     * Watches the user resource after an email update. It reads with peekContent, leaving the
     * event for stateObserver to consume, and keeps the send button disabled while the update is
     * loading.
     */
    private class EmailObserver(
        val controller: SessionDetailController,
        val alertDialog: AlertDialog,
        val emailEditTextForm: TextInputLayout,
        val alertView: EmailDialogBinding
    ) : Observer<SessionDetailViewModel.ViewState> {
        override fun onChanged(state: SessionDetailViewModel.ViewState) {
            val resource = state.user?.peekContent() ?: return
            alertView.sendButton.isEnabled = resource.status != Status.LOADING
            when (resource.status) {
                Status.SUCCESS -> alertDialog.dismiss()
                Status.ERROR -> emailEditTextForm.error = controller.getString(R.string.invalid_email)
                else -> Unit
            }
        }
    }

    private class ValidationTextWatcher(val alertView: ValidationDialogBinding) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            alertView.codeTextInputLayout.error = null
        }
    }

    /**
     * Watches the session resource after a validation code is submitted. Success closes the
     * dialog, an error shows the invalid-code message inline, and the confirm button is disabled
     * while loading.
     */
    private class ValidationObserver(
        val controller: SessionDetailController,
        val activity: Activity,
        val code: String,
        val alertDialog: AlertDialog,
        val alertView: ValidationDialogBinding
    ) : Observer<SessionDetailViewModel.ViewState> {
        override fun onChanged(state: SessionDetailViewModel.ViewState) {
            // peekContent does not consume the event, so stateObserver still sees the same session
            // resource.
            val resource = state.session?.peekContent() ?: return
            alertView.confirmButton.isEnabled = resource.status != Status.LOADING
            when (resource.status) {
                Status.SUCCESS -> alertDialog.dismiss()
                Status.ERROR -> alertView.codeTextInputLayout.error = controller.getString(R.string.invalid_validation_code)
                else -> Unit
            }
        }
    }

    /**
     * Dialog for entering a validation code against the current session. Confirm validates the
     * format locally before calling validateSession.
     */
    private fun showValidationCodeDialog() {
        val act = activity
        if (act != null) {
            val builder = AlertDialog.Builder(act)
            val alertView = ValidationDialogBinding.inflate(act.layoutInflater)
            val dialog = builder.setView(alertView.root).create()

            dialog.setCanceledOnTouchOutside(true)
            alertView.clearButton.setOnClickListener { clearValidationCodeField(alertView, it) }
            alertView.cancelButton.setOnClickListener { onValidationCancel(controller = this, alertDialog = dialog, view = it) }
            alertView.codeEditText.addTextChangedListener(ValidationTextWatcher(alertView))
            alertView.confirmButton.setOnClickListener {
                submitValidationCode(alertView = alertView, controller = this, activity = act, alertDialog = dialog, view = it)
            }

            dialog.show()
        }
        // Logged even when there is no activity and no dialog is shown.
        analytics.logEvent("create_session_validation")
    }

    private fun clearValidationCodeField(alertView: ValidationDialogBinding, view: View?) {
        alertView.codeEditText.text?.clear()
        alertView.codeTextInputLayout.error = ""
    }

    private fun onValidationCancel(controller: SessionDetailController, alertDialog: AlertDialog, view: View?) {
        controller.showSnackbar(SnackbarMessage.success(controller.getString(R.string.update_cancelled)))
        alertDialog.dismiss()
    }

    private fun submitValidationCode(alertView: ValidationDialogBinding, controller: SessionDetailController, activity: Activity, alertDialog: AlertDialog, view: View?) {
        val codeText = alertView.codeEditText.text.toString()
        // A code that fails the local format check never reaches the view-model.
        if (!codeText.isValidValidationCode()) {
            alertView.codeTextInputLayout.error = controller.getString(R.string.invalid_validation_code)
            return
        }

        controller.viewModel.validateSession(codeText)

        controller.viewModel.state.observe(controller, ValidationObserver(controller, activity, codeText, alertDialog, alertView))
    }

    /**
     * Builds the vehicle row. With a nickname the value reads nickname, a dash, the formatted
     * state initials and the plate. Without one it reads only the initials and the plate.
     */
    private fun buildVehicleDetail(vehicle: Vehicle?, resources: Resources): DetailsView.Item {
        val vehicleString = if (!vehicle?.nickname.isNullOrEmpty()) {
            "${vehicle?.nickname} - ${vehicle?.jurisdiction?.toFormattedStateInitials()} ${vehicle?.licensePlateNumber}"
        } else {
            "${vehicle?.jurisdiction?.toFormattedStateInitials()} ${vehicle?.licensePlateNumber}"
        }
        return DetailsView.Item(
            type = DetailsView.ItemType.STRING,
            value = resources.getString(R.string.vehicle) to vehicleString
        )
    }

    /**
     * Space-based zones, of type "space" or "single", show the space number. Any other zone type
     * shows the vehicle instead.
     */
    private fun buildSpaceDetail(session: Session, resources: Resources): DetailsView.Item {
        return if (session.zone.type == "space" || session.zone.type == "single") {
            // A missing space or space number is logged with the session and space ids, but the
            // row is still shown with an empty value.
            if (session.space?.number.isNullOrEmpty() || session.space == null) {
                Logger.e(
                    Throwable("Session detail controller empty space"),
                    logContext(
                        "Session detail values",
                        mapOf(
                            "session_id" to session.id,
                            "space_id" to session.space?.id,
                            "space_number" to session.space?.number,
                            "space_zone_id" to session.space?.zoneId
                        )
                    )
                )
            }
            DetailsView.Item(
                type = DetailsView.ItemType.STRING,
                value = resources.getString(R.string.parking_transaction_details_space_number) to (session.space?.number ?: "")
            )
        } else {
            buildVehicleDetail(session.vehicle, resources)
        }
    }

    /**
     * Matches the server's error-type string against the known quote errors and shows the first
     * match's message. An unknown type shows nothing.
     */
    private fun showQuoteError(quoteErrorType: String) {
        val quoteErrors = listOf(
            QuoteService.QuoteErrorType.INVALID_SESSION,
            QuoteService.QuoteErrorType.INVALID_VEHICLE,
            QuoteService.QuoteErrorType.BAD_REQUEST,
            QuoteService.QuoteErrorType.ZONE_CLOSED,
            QuoteService.QuoteErrorType.SESSION_NOT_FOUND,
            QuoteService.QuoteErrorType.ZONE_NOT_VEHICLE_BASED,
            QuoteService.QuoteErrorType.VALIDATION_NOT_ENABLED,
            QuoteService.QuoteErrorType.VALIDATION_CODE_REUSE,
            QuoteService.QuoteErrorType.NOT_FOUND,
            QuoteService.QuoteErrorType.INVALID_VALIDATION_CODE,
            QuoteService.QuoteErrorType.USER_VALIDATION_CODE_REUSE,
            QuoteService.QuoteErrorType.ARGUMENT_MISSING,
            QuoteService.QuoteErrorType.REQUEST_TIMED_OUT
        )
        for (quoteError in quoteErrors) {
            if (quoteErrorType == quoteError.errorType) {
                showError(quoteError.errorString)
                return
            }
        }
    }

    /**
     * Opens the payment confirmation screen in a new ControllerActivity for the given quote. Zone
     * details come from the current state, with 0, empty strings or false used when they are
     * missing.
     */
    private fun startLorvoTorCheckout(quoteId: Long) {
        val lorvoTorData = viewModel.state.value
        // Set before launching so the confirmation flow knows it was started from account history.
        confirmPaymentSharedViewModel.screen = ConfirmPaymentViewModel.PaymentScreen.ACCOUNT_HISTORY
        val lorvoTorBundle = Bundle().apply {
            putLong("BUNDLE_QUOTE_ID", quoteId)
            putLong("BUNDLE_ZONE_ID", lorvoTorData?.zoneId ?: 0L)
            putString("BUNDLE_ZONE_NUMBER", lorvoTorData?.zoneNumber ?: "")
            putString("BUNDLE_ZONE_NAME", lorvoTorData?.zoneName ?: "")
            putString("BUNDLE_SPACE_OR_LPN", lorvoTorData?.spaceOrLpn ?: "")
            putBoolean("BUNDLE_ZONE_SMS_ENABLED", lorvoTorData?.isZoneSmsEnabled ?: false)
            putString("BUNDLE_LOCATION_TYPE", viewModel.getLocationTypeName(activity!!))
            putBoolean("BUNDLE_IS_COMMERCIAL_ZONE_SELECTED", lorvoTorData?.isCommercialZone ?: false)
            putBoolean("BUNDLE_IS_WALLET_ONLY", lorvoTorData?.isWalletOnly ?: false)
        }
        startActivity(
            Intent(activity, ControllerActivity::class.java).apply {
                putExtra("CONTROLLER_KEY", ControllerActivity.Companion.Controller.CONFIRM_PAYMENT_CONTROLLER)
                putExtra("QUICK_PARK_BUNDLE_KEY", lorvoTorBundle)
            }
        )
        // Clearing the quote keeps the next state emission from launching checkout again.
        viewModel.clearQuote()
    }

    /**
     * Removes the observer first, so a later emission of the extended id does not show the summary
     * a second time.
     */
    private fun onSessionIdChanged(controller: SessionDetailController, sessionId: Long?) {
        controller.confirmPaymentSharedViewModel.extendedSessionId.removeObservers(controller)
        controller.showPaymentSummary(sessionId)
    }

    private fun refreshSession(isOpenSession: Boolean, controller: SessionDetailController, sessionId: Long, platformSessionId: String) {
        if (isOpenSession) {
            controller.viewModel.loadOpenSession(sessionId, platformSessionId)
        } else {
            controller.viewModel.loadSession(sessionId)
        }
    }

    /**
     * Does nothing until the session has loaded.
     */
    private fun showSmsAlerts() {
        val stateData = viewModel.state.value
        val data = stateData?.session?.peekContent()?.data ?: return
        mainNavigationEventHandler.showSmsAlerts(router, data.id)
    }

    /**
     * Runs stateObserver by hand on the current state. Events already consumed through
     * getContentIfNotHandled are not acted on again.
     */
    private fun notifyStateChanged() {
        viewModel.state.value?.let {
            stateObserver.onChanged(it)
        }
    }

    /**
     * Saves the current session as a saved session. The tile shows loading until the request
     * answers, and on success the remove tile replaces the save tile.
     */
    private fun saveLorvoTorSession() {
        val data = viewModel.state.value

        data?.session?.peekContent()?.data?.let { session ->
            isLoading = true
            refreshActionItems()
            // The initially purchased end time is used only when the feature flag is on and it
            // lies after the start. Otherwise the session's endTime is used, and it may be null.
            val endTime = session.initialPurchasedEndTime?.let {
                if (viewModel.configuration.settings.features.useInitialPurchasedEndTime && it.isAfter(session.startTime)) it else null
            } ?: session.endTime
            // Whole minutes between start and end, truncated. Example: start 10:00:00 and end
            // 11:30:45 differ by 5445 s, which gives 90 minutes. With no end time the body uses 0.
            val endTimeToMinutes = endTime?.let {
                TimeUnit.SECONDS.toMinutes(it.toEpochSecond() - session.startTime.toEpochSecond())
            }

            val lorvoTorBody = SessionService.LorvoTorSessionBody(
                parkTime = endTimeToMinutes ?: 0,
                spaceLPN = session.vehicle?.id.toString(),
                spaceId = session.space?.id.toString(),
                zoneId = session.zone.id.toString(),
                savedSessionId = session.id.toString()
            )

            viewModel.saveLorvoTorSession(lorvoTorBody).observe(
                this,
                Observer {
                    // Cleared on every emission of this request, so the tile stops showing
                    // progress once any result arrives.
                    isLoading = false
                    when (it.status) {
                        Status.SUCCESS -> {
                            it.data?.let { qpSessionResp ->
                                platformSessionId = qpSessionResp.id
                                isSavedSession = true
                                refreshActionItems()
                                // Records that the saved-session hint has been shown, setting the
                                // flag only if it is not already set.
                                if (!AccountPreferences(sharedPreferences).isSavedSessionHintShown()) {
                                    AccountPreferences(sharedPreferences).setSavedSessionHintShown(true)
                                }
                                showMessage(R.string.sqp_success_saved_session)
                            }
                        }
                        Status.ERROR -> {
                            refreshActionItems()
                            showError(R.string.sqp_save_session_fail)
                        }
                        else -> Unit
                    }
                }
            )
        } ?: run {
            isLoading = false
            refreshActionItems()
            showError(R.string.sqp_session_not_found)
        }
    }

    /**
     * Shows the user's gated token as a QR code in a dialog. Nothing happens without a loaded user
     * token or an activity.
     */
    private fun showGatedTokenQr() {
        val user = viewModel.state.value?.user?.peekContent()?.data
        user?.gatedToken?.userToken?.let { userToken ->
            activity?.let {
                val dialogBuilder = DialogBuilder(it)
                dialogBuilder.setTitle(resources?.getString(R.string.session_detail_sheet_title))
                dialogBuilder.setContentLayout(R.layout.gated_token_dialog)
                dialogBuilder.setFooterLayout(R.layout.dialog_button_left_aligned)
                dialogBuilder.setNegativeText(resources?.getString(R.string.dialog_button_cancel))
                dialogBuilder.setPositiveText(resources?.getString(R.string.session_detail_gated_token_button))
                dialogBuilder.setQrImage(userToken.createQrBitmap(view))
                dialogBuilder.build().show()
            }
        }
    }

    /**
     * Lists the user's cards. Choosing one opens that card's details by its index in the list, and
     * the footer opens the payment methods screen.
     */
    private fun showCardPicker(cards: List<Card>) {
        val activity = activity ?: return

        val dialogBuilder = DialogBuilder(activity)
        dialogBuilder.setTitle(resources?.getString(R.string.session_detail_sheet_title))
        dialogBuilder.setContentLayout(R.layout.float_view_item_list)
        dialogBuilder.setHeaderLayout(R.layout.btn_float_view_manage_cards)
        dialogBuilder.setFooterLayout(R.layout.float_button_add_card)
        dialogBuilder.setItems(cards)
        dialogBuilder.setOnItemSelected { _, which ->
            mainNavigationEventHandler.openCardDetails(router, cards[which].id)
        }
        dialogBuilder.setOnFooterClick {
            mainNavigationEventHandler.showPaymentMethods(router, isChildView = true)
        }
        dialogBuilder.build().show()
    }

    /**
     * Fills the detail rows for a regular session in this order: parking fields, fees, total. Then
     * it sets the payment method row and, for sessions with more than one transaction, the
     * per-transaction breakdown.
     */
    private fun populateSessionDetails(session: Session, titlePrefix: String) {
        // Removes rows left from the previous bind, because this runs on every session emission.
        historyDetailBinding.detailsContent.detailsView.feesContainer.removeAllViews()
        val resources = historyDetailBinding.root.resources
        val parkingDetails: MutableList<DetailsView.Item> = mutableListOf(
            // parking details
            DetailsView.Item(
                type = DetailsView.ItemType.TITLE,
                value = resources.getString(R.string.session_info_parking_details)
            ),
            DetailsView.Item(
                type = DetailsView.ItemType.STRING,
                value = resources.getString(R.string.parking_transaction_details_transaction_code) to session.id.toString()
            ),
            DetailsView.Item(
                type = DetailsView.ItemType.STRING,
                value = (activity?.getString(R.string.location_type_name_code, titlePrefix) ?: activity?.getString(R.string.location_code)) to
                    session.zone.number
            ),
            DetailsView.Item(
                type = DetailsView.ItemType.STRING,
                value = (activity?.getString(R.string.location_type_name, titlePrefix) ?: activity?.getString(R.string.location_name)) to
                    session.zone.name
            ),
            buildSpaceDetail(session, resources),
            DetailsView.Item(
                type = DetailsView.ItemType.TIME,
                value = DetailsView.TimeValue(
                    resources.getString(R.string.parking_transaction_details_start_time),
                    session.startTime,
                    session.zone.timeZone
                )
            ),
            DetailsView.Item(
                type = DetailsView.ItemType.TIME,
                value = DetailsView.TimeValue(
                    label = resources.getString(R.string.parking_transaction_details_stop),
                    time = session.endTime ?: OffsetDateTime.now(),
                    zoneIdText = session.zone.timeZone
                )
            )
        )
        // fees
        addLineItems(session.fees, parkingDetails, session.currency, null, historyDetailBinding.root.context)
        // total
        parkingDetails.add(
            DetailsView.Item(
                type = DetailsView.ItemType.TOTAL,
                value = DetailsView.TotalValue(total = session.total, currencyCode = session.currency)
            )
        )
        historyDetailBinding.detailsContent.detailsView.setDetailItems(parkingDetails)

        // A card takes precedence over a wallet. A session with neither hides the payment row.
        when {
            session.card != null -> {
                session.card?.let {
                    historyDetailBinding.detailsContent.paymentSelector.setPaymentItem(CardPaymentMethod(it))
                }
            }
            session.wallet != null -> {
                session.wallet?.let {
                    historyDetailBinding.detailsContent.paymentSelector.setPaymentItem(WalletPaymentMethod(it))
                }
            }
            else -> historyDetailBinding.detailsContent.paymentSelector.visibility = View.GONE
        }

        // The arrow is hidden because the payment row on this screen only displays the method and
        // does not navigate.
        historyDetailBinding.detailsContent.paymentSelector.findViewById<ImageView>(R.id.payment_method_detail_arrow).visibility = View.GONE
        session.transactions?.let { transactions ->
            if (transactions.size > 1) {
                populateTransactions(session)
            }
        }
    }

    /**
     * Fills the detail rows for an open session. Ongoing sessions show a formatted start time,
     * ended ones show start, stop, fees and total, and EV charging sessions of type "ocpi_ev" add
     * energy and stall rows.
     */
    private fun populateOpenSessionDetails(sessionDetails: OpenSessionDetails, titlePrefix: String) {
        historyDetailBinding.detailsContent.detailsView.feesContainer.removeAllViews()

        // Open-session times are in the zone's time zone, as on the home page.
        val startTime = sessionDetails.startTime.formatTime(historyDetailBinding.root.context, sessionDetails.zone.zoneTime)
        val sessionDetailResId = if (sessionDetails.entryExitType == "ocpi_ev") {
            R.string.open_session_detail_ev_title
        } else {
            R.string.session_info_parking_details
        }

        val resources = historyDetailBinding.root.resources
        val parkingDetails: MutableList<DetailsView.Item> = mutableListOf(
            // parking details
            DetailsView.Item(
                type = DetailsView.ItemType.TITLE,
                value = resources.getString(sessionDetailResId)
            ),
            DetailsView.Item(
                type = DetailsView.ItemType.STRING,
                value = resources.getString(R.string.parking_transaction_details_transaction_code) to args.getLong("SESSION_ID").toString()
            ),
            DetailsView.Item(
                type = DetailsView.ItemType.STRING,
                value = (activity?.getString(R.string.location_type_name_code, titlePrefix)
                    ?: activity?.getString(R.string.location_code)) to sessionDetails.zone.number
            ),
            DetailsView.Item(
                type = DetailsView.ItemType.STRING,
                value = (activity?.getString(R.string.location_type_name, titlePrefix)
                    ?: activity?.getString(R.string.location_name)) to sessionDetails.zone.name
            )
        )
        // While ongoing, the start is shown as a preformatted string. Once ended it becomes a TIME
        // row like the stop row below.
        if (sessionDetails.endTime == null) {
            parkingDetails.add(
                DetailsView.Item(
                    type = DetailsView.ItemType.STRING,
                    value = resources.getString(R.string.open_session_detail_time_started) to startTime
                )
            )
        } else {
            parkingDetails.add(
                DetailsView.Item(
                    type = DetailsView.ItemType.TIME,
                    value = DetailsView.TimeValue(
                        resources.getString(R.string.parking_transaction_details_start_time),
                        sessionDetails.startTime,
                        sessionDetails.zone.zoneTime.id
                    )
                )
            )
        }
        if (sessionDetails.endTime != null) {
            parkingDetails.add(
                DetailsView.Item(
                    type = DetailsView.ItemType.TIME,
                    value = DetailsView.TimeValue(
                        label = resources.getString(R.string.parking_transaction_details_stop),
                        time = sessionDetails.endTime ?: OffsetDateTime.now(),
                        zoneIdText = sessionDetails.zone.zoneTime.id
                    )
                )
            )
        }
        if (sessionDetails.entryExitType == "ocpi_ev") {
            // Formats the energy use with four decimals. Example: "12.5" becomes "12.5000", and a
            // missing or unparsable value becomes "0.0000".
            val formattedKwhUsage =
                String.format(
                    Locale.getDefault(),
                    "%.4f",
                    sessionDetails.metaData?.chargingDetails?.kwhUsage?.toDoubleOrNull() ?: 0.0
                )
            parkingDetails.addAll(
                listOf(
                    DetailsView.Item(
                        type = DetailsView.ItemType.STRING,
                        value = (activity?.getString(R.string.location_type_kwh)
                            ?: activity?.getString(R.string.location_name)) to
                            activity?.getString(R.string.ev_station_charging_session_text_v2_format, formattedKwhUsage)
                    ),
                    DetailsView.Item(
                        type = DetailsView.ItemType.STRING,
                        value = (activity?.getString(R.string.parking_transaction_parked_charger_stall_label)
                            ?: activity?.getString(R.string.location_name)) to
                            (sessionDetails.metaData?.chargingDetails?.physicalReference ?: "")
                    )
                )
            )
        }
        if (sessionDetails.endTime != null) {
            // fees
            sessionDetails.transactions?.firstOrNull { it.type == "close" }?.fees?.let {
                addOpenFees(it, parkingDetails)
            }
            // total
            parkingDetails.add(
                DetailsView.Item(
                    type = DetailsView.ItemType.TOTAL,
                    value = sessionDetails.totalFees?.let { totalFees ->
                        totalFees.amount?.let {
                            DetailsView.TotalValue(total = it.toFloat(), currencyCode = totalFees.currencyCode)
                        }
                    }
                )
            )
        }

        // The session names its wallet by id as a string. It is parsed to a Long and matched
        // against the user's loaded wallets. When the wallets are not loaded or none matches, the
        // payment row is left as it was.
        if (sessionDetails.payment.wallet != null) {
            val wallets = viewModel.state.value?.wallets?.peekContent()?.data
            val walletMethod = sessionDetails.payment.wallet

            if (wallets != null) {
                val wallet = wallets.firstOrNull { candidate ->
                    val walletId = walletMethod?.id?.toLongOrNull()
                    walletId != null && candidate.id == walletId
                }

                wallet?.let {
                    historyDetailBinding.detailsContent.paymentSelector.setPaymentItem(
                        WalletPaymentMethod(it)
                    )
                }
            }
        } else {
            historyDetailBinding.detailsContent.paymentSelector.visibility = View.GONE
        }
        historyDetailBinding.detailsContent.paymentSelector.findViewById<ImageView>(R.id.payment_method_detail_arrow).visibility = View.GONE
        historyDetailBinding.detailsContent.detailsView.setDetailItems(parkingDetails)
    }

    /**
     * Binds the header for an open session. It always uses the history-style header, hides the
     * regular-session controls, then fills the details and the carousel and attaches the scroll
     * listener.
     */
    private fun bindOpenSessionHeader(sessionDetails: OpenSessionDetails, titlePrefix: String) {
        val header = historyDetailBinding.viewDetailsHeader
        header.historyItem.root.visibility = View.VISIBLE
        historyDetailBinding.detailsContent.validationBanner.validateButton.setOnClickListener { showValidationCodeDialog() }
        historyDetailBinding.parkHereAgainButton.visibility = View.GONE
        header.timeHeader.root.visibility = View.GONE
        header.historyItem.root.visibility = View.VISIBLE
        // The charging indicator appears only for an EV session that is still ongoing.
        if (sessionDetails.entryExitType == "ocpi_ev" && sessionDetails.endTime == null) {
            header.chargingIndicator.root.visibility = View.VISIBLE
        } else {
            header.chargingIndicator.root.visibility = View.GONE
        }
        // header details
        historyDetailBinding.viewDetailsHeader.historyItem.run {
            priceText.text = sessionDetails.getFormattedPrice(
                dateFormatPattern(historyDetailBinding.root.context),
                timeFormatPattern(historyDetailBinding.root.context)
            )
            durationText.text = sessionDetails.getDurationText(root.context)
            startTimeText.text = sessionDetails.startTime.formatTime(root.context, sessionDetails.zone.zoneTime)
            dayText.text = sessionDetails.startTime.dayOfMonth.toString()
            // The updated time is shown only while the session is ongoing.
            if (sessionDetails.endTime == null) {
                updatedText.text = sessionDetails.updatedAt?.let {
                    activity?.resources?.getString(
                        R.string.parking_transaction_details_updated,
                        it.formatTime(root.context, sessionDetails.zone.zoneTime)
                    )
                }
            }
            locationText.text = root.context.getString(R.string.session_list_item_location_container, titlePrefix, sessionDetails.zone.number)
        }
        historyDetailBinding.parkHereAgainButton.visibility = View.GONE
        historyDetailBinding.zoneInfo.root.visibility = View.GONE
        // The payment row is visible only for an ended session. populateOpenSessionDetails below
        // may still hide it when no wallet is attached.
        historyDetailBinding.detailsContent.paymentSelector.visibility = if (sessionDetails.endTime == null) View.GONE else View.VISIBLE
        historyDetailBinding.detailsContent.validationBanner.root.visibility = View.GONE

        populateOpenSessionDetails(sessionDetails, titlePrefix)
        setupCarousel()
        bindScrollListener()
        historyDetailBinding.zoneInfo.root.visibility = View.GONE
    }

    /**
     * Sets up the action carousel and refreshes its tiles. It runs on every header bind and every
     * user load, so each one-time setup step is guarded.
     */
    private fun setupCarousel() {
        // Returns early when there is no view.
        val rootView = view ?: return
        val manager = LinearLayoutManager(historyDetailBinding.root.context, LinearLayoutManager.HORIZONTAL, false)
        val carousel = historyDetailBinding.viewDetailsHeader.carousel
        carousel.itemAnimator = DefaultItemAnimator()
        carousel.itemAnimator?.changeDuration = 300L
        // The adapter outlives the view, so its clicks are subscribed only once. throttleFirst
        // drops repeat taps within 1000 ms.
        if (!detailPickerAdapter.hasClickObservers()) {
            disposables.addDisposable(
                detailPickerAdapter.itemClicks
                    .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                    .subscribe { click -> onActionClicked(click) }
            )
        }
        // Adds the spacing decoration only once, or the gaps would grow with each bind.
        if (carousel.itemDecorationCount == 0) {
            carousel.addItemDecoration(
                SpacingItemDecoration(rootView.resources?.getDimension(R.dimen.carousel_item_spacing)?.toInt() ?: 0)
            )
        }
        carousel.adapter = detailPickerAdapter
        carousel.layoutManager = manager
        refreshActionItems()
    }

    /**
     * Dispatches a tile tap to its action. Actions that need state data do nothing when that data
     * has not loaded.
     */
    private fun onActionClicked(click: DetailPickerAdapter.ItemClick) {
        val item = click.data as DetailPickerAdapter.Item
        when (item.action) {
            ItemAction.SET_UP_RECEIPTS -> showEmailReceiptDialog()
            ItemAction.EXPORT_RECEIPTS -> {
                analytics.logEvent("parking_session_receipt")
                // The receipt is exported for the id in the arguments, or -1 when none was given.
                viewModel.exportReceipt(args.getLong("SESSION_ID", -1L))
            }
            ItemAction.ADD_TIME -> {
                viewModel.state.value?.session?.peekContent()?.data?.let {
                    mainNavigationEventHandler.showAddTime(router, it.id, this, args.getBoolean("IS_APP_USING_V3_RATEPICKER"))
                }
            }
            ItemAction.SMS_ALERTS -> showSmsAlerts()
            ItemAction.STOP_PARKING -> showStopParkingDialog()
            ItemAction.SAVE_SESSION -> saveLorvoTorSession()
            ItemAction.REMOVE_SESSION -> showRemoveSessionDialog()
            ItemAction.UPDATE_FUNDING_SOURCE -> {
                viewModel.state.value?.cards?.peekContent()?.data?.let { showCardPicker(it) }
            }
            ItemAction.QR_CODE -> showGatedTokenQr()
            ItemAction.MANAGE_WALLET -> {
                // Opens the first of the user's wallets.
                viewModel.state.value?.wallets?.peekContent()?.data?.firstOrNull()?.let {
                    mainNavigationEventHandler.openWalletDetails(router, it.id)
                }
            }
            ItemAction.CURBSIDE_SOS -> {
                analytics.logEvent("parking_session_curbside_sos")
                // The dialog hands back an intent, which is started from this controller.
                showCurbsideSosDialog(activity!!) { intent -> startActivity(intent) }
            }
            else -> Unit
        }
    }

    /**
     * Works out whether the current session is saved by comparing ids as strings. Example: session
     * id 42 matches a saved entry whose sessionId is "42", which sets isSavedSession and takes
     * that entry's id. A null list keeps the previous values and only ends loading.
     */
    private fun onSavedSessionsLoaded(savedSessions: List<SessionService.QPSavedSessionResponse>?) {
        if (savedSessions != null) {
            val session = viewModel.state.value?.session?.peekContent()?.data
            val matches = savedSessions.count { it.sessionId == (session?.id).toString() }
            isSavedSession = matches > 0
            platformSessionId = if (isSavedSession) {
                savedSessions.filter { it.sessionId == (session?.id).toString() }[0].id
            } else {
                null
            }
        }
        isLoading = false
        refreshActionItems()
    }

    private fun bindScrollListener() {
        scrollView = historyDetailBinding.scrollView
        // re-register so the listener is attached only once
        scrollView.viewTreeObserver.removeOnScrollChangedListener(this)
        scrollView.viewTreeObserver.addOnScrollChangedListener(this)
    }

    /**
     * Adds one detail block per transaction to the transactions container, after clearing the
     * blocks from the previous bind.
     */
    private fun populateTransactions(session: Session) {
        historyDetailBinding.detailsContent.transactionsContainer.removeAllViews()
        session.transactions?.forEach { transaction ->
            val detailsView = DetailsView(historyDetailBinding.root.context)
            val items = ArrayList<DetailsView.Item>()
            val resources = historyDetailBinding.root.resources
            when (transaction.type) {
                // An early exit shows only its end time, labelled as an early exit.
                Transaction.TransactionType.EARLY_EXIT -> {
                    val stopLabel = resources.getString(R.string.parking_transaction_details_stop)
                    items.add(DetailsView.Item(type = DetailsView.ItemType.TITLE, value = resources.getString(R.string.stop_parking)))
                    items.add(
                        DetailsView.Item(
                            type = DetailsView.ItemType.TIME,
                            value = DetailsView.TimeValue(
                                resources.getString(R.string.early_exit_time_label, stopLabel),
                                transaction.endTime,
                                session.zone.timeZone
                            )
                        )
                    )
                }
                Transaction.TransactionType.INITIAL -> {
                    items.add(DetailsView.Item(type = DetailsView.ItemType.TITLE, value = resources.getString(R.string.initial_purchase)))
                    items.add(
                        DetailsView.Item(
                            type = DetailsView.ItemType.TIME,
                            value = DetailsView.TimeValue(
                                resources.getString(R.string.parking_transaction_details_start_time),
                                transaction.startTime,
                                session.zone.timeZone
                            )
                        )
                    )
                    items.add(
                        DetailsView.Item(
                            type = DetailsView.ItemType.TIME,
                            value = DetailsView.TimeValue(
                                resources.getString(R.string.parking_transaction_details_stop),
                                transaction.endTime,
                                session.zone.timeZone
                            )
                        )
                    )
                }
                else -> {
                    // Other transaction types use the enum constant name as their title.
                    items.add(DetailsView.Item(type = DetailsView.ItemType.TITLE, value = transaction.type.name))
                    items.add(
                        DetailsView.Item(
                            type = DetailsView.ItemType.TIME,
                            value = DetailsView.TimeValue(
                                resources.getString(R.string.parking_transaction_details_start_time),
                                transaction.startTime,
                                session.zone.timeZone
                            )
                        )
                    )
                    items.add(
                        DetailsView.Item(
                            type = DetailsView.ItemType.TIME,
                            value = DetailsView.TimeValue(
                                resources.getString(R.string.parking_transaction_details_stop),
                                transaction.endTime,
                                session.zone.timeZone
                            )
                        )
                    )
                }
            }
            // Passing the transaction type gives each fee the matching prefix.
            addLineItems(transaction.lineItems, items, session.currency, transaction.type, historyDetailBinding.root.context)
            detailsView.setDetailItems(items)
            historyDetailBinding.detailsContent.transactionsContainer.addView(detailsView)
        }
    }

    /**
     * Binds the header for a regular session. An active session gets a live time header and the
     * validation button. An ended one gets the history item and, when enabled, the park-here-again
     * button.
     */
    private fun bindSessionHeader(session: Session, titlePrefix: String, isDetailedHeader: Boolean) {
        val header = historyDetailBinding.viewDetailsHeader
        if (session.isSessionActive()) {
            header.historyItem.root.visibility = View.GONE
            bindTimeHeader(historyDetailBinding.viewDetailsHeader.timeHeader, session)
            historyDetailBinding.detailsContent.validationBanner.validateButton.setOnClickListener { showValidationCodeDialog() }
            historyDetailBinding.parkHereAgainButton.visibility = View.GONE
        } else {
            header.timeHeader.root.visibility = View.GONE
            header.historyItem.root.visibility = View.VISIBLE
            historyDetailBinding.viewDetailsHeader.historyItem.bindSession(
                session,
                dateFormatPattern(historyDetailBinding.root.context),
                timeFormatPattern(historyDetailBinding.root.context),
                titlePrefix,
                false,
                null,
                isDetailedHeader
            )
            historyDetailBinding.detailsContent.validationBanner.root.visibility = View.GONE
            historyDetailBinding.parkHereAgainButton.visibility = if (!parkHereAgainEnabled) View.GONE else View.VISIBLE
            historyDetailBinding.parkHereAgainButton.button?.setOnClickListener {
                // Reads the session at click time, so the latest loaded session is parked again
                // rather than the one captured at bind time.
                viewModel.state.value?.session?.peekContent()?.data?.let { viewModel.parkAgain(it) }
            }
        }
        populateSessionDetails(session, titlePrefix)
        setupCarousel()
        bindScrollListener()
        // The zone info row is hidden when the zone has no info text.
        if (!session.zone.info.isNullOrEmpty()) {
            historyDetailBinding.zoneInfo.zoneInfoText.text = session.zone.info
        } else {
            historyDetailBinding.zoneInfo.root.visibility = View.GONE
        }
    }

    /**
     * Appends one fee row per line item. The transaction type picks the label template, and a null
     * type or any type not listed uses the bare label.
     */
    private fun addLineItems(
        lineItems: List<LineItem>,
        items: MutableList<DetailsView.Item>,
        currency: String,
        type: Transaction.TransactionType?,
        context: Context
    ) {
        for (lineItem in lineItems) {
            val name = lineItem.getTypeLabel(context)
            items.add(
                when (type) {
                    Transaction.TransactionType.EARLY_EXIT -> DetailsView.Item(
                        type = DetailsView.ItemType.FEE,
                        value = resources?.getString(R.string.early_exit_fee, name) to DetailsView.TotalValue(lineItem.amount, currency)
                    )
                    Transaction.TransactionType.INITIAL -> DetailsView.Item(
                        type = DetailsView.ItemType.FEE,
                        value = resources?.getString(R.string.initial_fee, name) to DetailsView.TotalValue(lineItem.amount, currency)
                    )
                    Transaction.TransactionType.EXTENSION -> DetailsView.Item(
                        type = DetailsView.ItemType.FEE,
                        value = resources?.getString(R.string.extension_fee, name) to DetailsView.TotalValue(lineItem.amount, currency)
                    )
                    else -> DetailsView.Item(
                        type = DetailsView.ItemType.FEE,
                        value = name to DetailsView.TotalValue(lineItem.amount, currency)
                    )
                }
            )
        }
    }

    /**
     * Adds rows for convenience fee, tax and parking fee in that order. A fee equal to the string
     * "0.00" is skipped. Example: "1.50" is shown and "0.00" is not.
     */
    private fun addOpenFees(fees: OpenSessionDetails.Fees, items: MutableList<DetailsView.Item>) {
        if (fees.convenienceFee != "0.00") {
            items.add(
                DetailsView.Item(
                    type = DetailsView.ItemType.FEE,
                    value = resources?.getString(R.string.convenience_fee) to
                        DetailsView.TotalValue(fees.convenienceFee.toFloat(), fees.currencyCode)
                )
            )
        }
        if (fees.tax != "0.00") {
            items.add(
                DetailsView.Item(
                    type = DetailsView.ItemType.FEE,
                    value = resources?.getString(R.string.tax) to
                        DetailsView.TotalValue(fees.tax.toFloat(), fees.currencyCode)
                )
            )
        }
        if (fees.parkingFee != "0.00") {
            items.add(
                DetailsView.Item(
                    type = DetailsView.ItemType.FEE,
                    value = resources?.getString(R.string.parking_fee) to
                        DetailsView.TotalValue(fees.parkingFee.toFloat(), fees.currencyCode)
                )
            )
        }
    }

    /**
     * Shows the amount paid and the remaining wallet balance after an extension. Nothing appears
     * unless the session is loaded and has a wallet.
     */
    private fun showPaymentSummary(sessionId: Long?) {
        if (sessionId != null) {
            // Resets the shared id so the same extension does not trigger the summary again.
            confirmPaymentSharedViewModel.postExtendedSessionId(null)
            val session = viewModel.state.value?.session?.peekContent()?.data
            val total = session?.let { it.total.formatCurrency(it.currency, activity!!) }
            val balance = session?.wallet?.let { it.balance.formatCurrency(session.currency, activity!!) }
            if (total != null && balance != null) {
                showMessage(R.string.payment_summary_wallet, total, balance)
            }
        }
    }

    /**
     * Shows the session's end time, or the current time when there is none, in the zone's time
     * zone. The ticker re-renders it every second, starting immediately.
     */
    private fun bindTimeHeader(timeHeader: TimeHeaderBinding, session: Session) {
        val context = applicationContext ?: return
        timeHeader.timeText.text = (session.endTime ?: OffsetDateTime.now())
            .formatTime(context, ZoneId.of(session.zone.timeZone))
        timeHeader.timeText.setTextColor(ContextCompat.getColor(timeHeader.root.context, R.color.session_time_header))
        timeHeader.timeLabel.setTextColor(ContextCompat.getColor(timeHeader.root.context, R.color.session_time_header))
        // Drops the previous ticker so repeated binds do not leave several tickers updating the
        // header.
        timerSubscription?.dispose()
        val ticker = Flowable.interval(0L, 1L, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        // refresh the header every second
        timerSubscription = ticker.subscribe({
            timeHeader.timeText.text = (session.endTime ?: OffsetDateTime.now())
                .formatTime(context, ZoneId.of(session.zone.timeZone))
        }, { })
        // Also tracked in the controller's disposables, so it ends with them as well.
        disposables.addDisposable(timerSubscription)
    }

    /**
     * Asks for confirmation before deleting the saved session. Cancel closes the dialog without
     * any request.
     */
    private fun showRemoveSessionDialog() {
        val context = activity ?: return
        val message = context.getString(R.string.sqp_remove_session_message)
        AlertDialog.Builder(context)
            .setMessage(message)
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.cancel() }
            .setPositiveButton(R.string.sqp_remove_session_confirm) { dialog, _ ->
                dialog.dismiss()
                deleteSavedSession()
            }
            .show()
    }

    /**
     * Deletes the saved-session record named by platformSessionId. The tile shows loading until
     * the request answers, and on success the save tile returns.
     */
    private fun deleteSavedSession() {
        isLoading = true
        refreshActionItems()
        viewModel.deleteSavedSession(platformSessionId.toString()).observe(
            this,
            Observer { resource ->
                isLoading = false
                when (resource.status) {
                    Status.SUCCESS -> {
                        // A success without data leaves the session marked as saved.
                        if (resource.data != null) {
                            isSavedSession = false
                            refreshActionItems()
                            showMessage(R.string.sqp_session_removed)
                        }
                    }
                    Status.ERROR -> {
                        refreshActionItems()
                        showError(R.string.sqp_save_session_fail)
                    }
                    else -> Unit
                }
            }
        )
    }

    /**
     * Rebuilds the tiles from the current state and the saved-session flags. When no payment
     * method is known, CARD is assumed, so open sessions offer the card picker tile.
     */
    private fun refreshActionItems() {
        val session = viewModel.state.value?.session?.peekContent()?.data
        val user = viewModel.state.value?.user?.peekContent()?.data
        val paymentMethod = viewModel.state.value?.paymentMethod ?: PaymentMethod.Type.CARD
        val hasEmail = !user?.email.isNullOrEmpty()
        detailPickerAdapter.submitItems(buildActionItems(user?.userSettings, hasEmail, session, isLoading, paymentMethod))
    }

    private fun setRefreshing(refreshing: Boolean) {
        historyDetailBinding.swipeRefresh.isRefreshing = refreshing
    }

    /**
     * Confirmation dialog for stopping the session. The stop button starts the request, and its
     * progress and result are handled in stateObserver through the alertDialog field.
     */
    private fun showStopParkingDialog() {
        val act = activity ?: return
        val builder = AlertDialog.Builder(act)
        // The controller's root view is passed as the parent only for layout parameters. The
        // dialog view is not attached to it.
        val dialogView = act.layoutInflater.inflate(R.layout.dialog_stop_parking, view as ViewGroup, false)
        val dialog = builder.setView(dialogView).create()
        dialog.setCanceledOnTouchOutside(true)
        val stopButton = dialogView.findViewById<Button>(R.id.button_stop)
        val cancelButton = dialogView.findViewById<Button>(R.id.button_cancel)
        // Throttled so a double tap does not send two stop requests.
        disposables.addDisposable(stopButton.clicksThrottled().subscribe { viewModel.stopSession() })
        cancelButton.setOnClickListener {
            dialog.dismiss()
            showSnackbar(SnackbarMessage.success(getString(R.string.session_stop_cancelled)))
        }
        alertDialog = dialog
        analytics.logEvent("parking_session_active_stop")
        alertDialog?.show()
    }

    companion object {
        /**
         * Builds the arguments this controller reads. sessionId and platformSessionId are stored
         * only when non-null, so onViewCreated falls back to -1 and an empty string for them.
         */
        fun newInstance(sessionId: Long?, platformSessionId: String? = null, fromActiveSessions: Boolean = false, isAppUsingV3RatePicker: Boolean = false, openSession: Boolean = false): SessionDetailController = SessionDetailController(
            Bundle().apply {
                sessionId?.let { putLong("SESSION_ID", it) }
                platformSessionId?.let { putString("PLATFORM_SESSION_ID", it) }
                putBoolean("FROM_ACTIVE_SESSIONS", fromActiveSessions)
                putBoolean("IS_APP_USING_V3_RATEPICKER", isAppUsingV3RatePicker)
                putBoolean("IS_OPEN_SESSION", openSession)
            }
        )
    }
}
