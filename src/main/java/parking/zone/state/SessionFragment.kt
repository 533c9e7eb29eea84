/*
 * Drives the create-session screen as a Conductor controller that reacts to a flow state published
 * by SessionViewModel. onAttach injects dependencies, takes three activity-scoped shared view
 * models, and registers observers for the flow state, the confirm-payment result and wallet
 * purchase completion. Each FlowState goes to handleState, which dispatches on its step to start a
 * loader, ask the view model for the next fetch, or call scene render helpers, then rebinds the
 * current scene's views and reports any flow error. The pickers report user choices back through
 * listener objects that call selectZone, selectSpace, submitZone and similar view model methods,
 * which emit the next state. The message, overlay and header views are shared mutable fields that
 * showError, setOverlayMessage and clearMessage all restyle.
 */
package parking.zone.state

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.transition.Scene
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.google.gson.GsonBuilder
import base.PaymentBaseController
import di.Injector
import dialogs.showNotifications
import app.session.ui.addDisposable
import io.parking.core.R
import io.parking.core.data.quote.QuoteService.QuoteErrorType
import io.parking.core.data.quote.getSupportedAcceptedCards
import io.parking.core.data.rate.Rate.RateErrorType
import io.parking.core.data.space.Space
import io.parking.core.data.zone.Location
import io.parking.core.data.zone.Notification
import app.ui.binding.ProgressScreenBinding
import io.parking.core.ui.widgets.LoaderBar
import io.parking.core.ui.widgets.picker.space.SpacePicker
import io.parking.core.ui.widgets.picker.vehicle.VehiclePicker
import io.parking.core.ui.widgets.picker.zone.ZoneAdapter
import io.parking.core.ui.widgets.picker.zone.ZonePicker
import javax.inject.Inject
import logging.Logger
import navigation.MainNavigationEventHandler
import payment.session.ConfirmPaymentViewModel
import payment.session.ConfirmPaymentViewModel.PaymentResult
import payment.session.ConfirmPaymentViewModel.PaymentScreen
import payment.session.PaymentSharedViewModel
import payment.session.PurchaseWalletSharedViewModel
import paymentmethods.GooglePayPaymentMethod
import permissions.Permission
import permissions.PermissionRequester
import pickers.Picker
import pickers.ZoneSearch
import policy.showSpacePolicy
import settings.Preferences
import app.ui.scene.handleAvailability
import app.ui.scene.handleFetchQuote
import app.ui.scene.handleMultiZone
import app.ui.scene.handlePayError
import app.ui.scene.handleQuoteReceived
import app.ui.scene.renderSpaceEntry
import app.ui.scene.renderVehicleEntry
import app.ui.scene.renderZoneEntry
import app.ui.scene.setRateRefreshVisibility
import app.ui.scene.setVehicle
import app.ui.scene.setupRatePicker
import app.ui.scene.showQuoteFetchFailed
import app.ui.scene.showRateRefresh
import app.ui.scene.showZoneConfiguration
import parking.zone.state.SessionViewModel.FlowState
import parking.zone.state.SessionViewModel.FlowState.FlowError
import parking.zone.state.SessionViewModel.FlowStep
import util.ThemeColors
import app.session.ui.isNetworkLocationEnabled
import viewbinding.viewBinding
import vehicle.VehicleSharedViewModel
import app.fundwallet.FundWalletViewModel

class SessionFragment(args: Bundle) :
    PaymentBaseController(args) {

    /**
     * Builds the controller and its argument bundle; the keys written here are read back from args
     * in handleState, updateErrors and onAttach.
     */
    companion object FACTORY {

        /**
         * Null preload ids are left out of the bundle, and getLong returns 0 for a missing key, so
         * readers treat any value not above 0 as no preload. selectedZone is stored even when
         * null.
         */
        fun newInstance(
            selectedZone: String?,
            preloadZoneId: Long?,
            preloadVehicleId: Long?,
            evOnlyZones: Boolean
        ): SessionFragment {
            val bundle = Bundle()
            bundle.putString("BUNDLE_SELECTED_ZONE", selectedZone)
            bundle.putBoolean("BUNDLE_EV_ONLY_ZONES", evOnlyZones)
            // A single-branch when acts as an if: preloadZoneId 42 stores 42 under the key, null
            // stores nothing.
            when {
                preloadZoneId != null -> bundle.putLong("BUNDLE_PRELOAD_ZONE_ID", preloadZoneId)
            }
            when {
                preloadVehicleId != null -> bundle.putLong(
                    "BUNDLE_PRELOAD_VEHICLE_ID",
                    preloadVehicleId
                )
            }
            return SessionFragment(bundle)
        }
    }

    /**
     * Bound to the controller's view; emptyContainer is the scene root container that every
     * Scene.getCurrentScene lookup in this class uses.
     */
    val createSessionBinding: ProgressScreenBinding by viewBinding(ProgressScreenBinding::bind)

    init {
        // RETAIN_DETACH keeps the view while the controller is detached, so the current scene and
        // the cached view fields outlive navigation to the payment or vehicle screens.
        retainViewMode = Controller.RetainViewMode.RETAIN_DETACH
    }

    /**
     * Used only to create PaymentSharedViewModel in onAttach; the other activity-scoped models use
     * ViewModelProvider's default factory.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var viewModel: SessionViewModel

    @Inject
    lateinit var purchaseWalletViewModel: FundWalletViewModel

    /**
     * Assigned in onAttach from the host activity's ViewModelProvider; reading it before onAttach
     * throws UninitializedPropertyAccessException.
     */
    lateinit var paymentSharedViewModel: PaymentSharedViewModel

    /**
     * Activity-scoped like paymentSharedViewModel; its purchaseCompleted flag is observed in
     * onAttach and reset in handleWalletEvent.
     */
    lateinit var purchaseWalletSharedViewModel: PurchaseWalletSharedViewModel

    @Inject
    lateinit var confirmPaymentSharedViewModel: ConfirmPaymentViewModel

    /**
     * Activity-scoped and assigned in onAttach before any observer is registered.
     */
    lateinit var vehicleSharedViewModel: VehicleSharedViewModel

    @Inject
    lateinit var mainNavigationEventHandler: MainNavigationEventHandler

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    @Inject
    lateinit var preferences: Preferences

    override var screenName: String = "create_session"

    /**
     * The overlay title, the dimming overlay and the message line are reached only through safe
     * calls, so a null view skips the restyling.
     */
    var headerText: TextView? = null
    var zoneSearch: ZoneSearch? = null
    var overlayView: TextView? = null
    /**
     * Re-looked-up in the current scene on every state by updateBindings.
     */
    var messageView: TextView? = null
    var preloadId: Long? = null
    var childRouter: Router? = null
    /**
     * Reset to false each time the ENTER_ZONE step is rendered.
     */
    var isHandlingEntry = false


    /**
     * Tints the toolbar's navigation icon with the commercial or normal accent; when there is no
     * icon nothing happens. getAccentColor needs a current flow state.
     */
    private fun updateNavigationIconTint() {
        val drawable = createSessionBinding.toolbar.navigationIcon
        drawable?.apply {
            val c = getAccentColor()
            setTint(c)
        }
    }

    /**
     * Steps not named in the when only fall through to the binding and error pass at the end.
     */
    private fun handleState(state: FlowState, args: Bundle) {
        // isEntryStage is logged only; the dispatch below uses step alone.
        Logger.debug("screen: ${state.step}, changeScene: ${state.isEntryStage}")
        when (state.step) {
            FlowStep.LOAD_ZONE_CONFIGURATION -> {
                showZoneConfiguration(state)
            }
            FlowStep.ENTER_ZONE -> {
                isHandlingEntry = false
                renderZoneEntry(state)
            }
            FlowStep.MULTI_ZONE_OPTION -> {
                handleMultiZone(state)
            }
            FlowStep.CHECK_ZONE_AVAILABILITY -> {
                handleAvailability(state)
            }
            FlowStep.FETCH_SPACES -> {
                // Starts the zone progress bar if the current scene has one; a missing scene or
                // view makes the chain a no-op.
                Scene.getCurrentScene(createSessionBinding.emptyContainer)?.sceneRoot?.findViewById<LoaderBar>(
                    io.parking.core.R.id.zoneProgress
                )?.start()
                // The showSpaces guard means the fetch is requested only while spaces are not yet
                // shown, so a re-emitted FETCH_SPACES state does not fetch again. The zone must be
                // set at this step because of the !! below.
                if (!state.showSpaces) {
                    viewModel.fetchSpaces(state.zone!!)

                    // Zone notifications are shown in DEFAULT style with the session id, only
                    // alongside the fetch request.
                    state.zone!!.notifications?.let {
                        showNotifications(
                            state.zone,
                            viewModel.locationTypeName(activity as Context),
                            it,
                            NotificationStyle.DEFAULT, true, state.session?.id
                        )
                    }
                }
                // Tint is refreshed here because the accent depends on whether the zone now in the
                // state is commercial.
                updateNavigationIconTint()
            }
            FlowStep.FETCH_VEHICLES -> {
                Scene.getCurrentScene(createSessionBinding.emptyContainer)?.sceneRoot?.findViewById<LoaderBar>(
                    io.parking.core.R.id.zoneProgress
                )?.start()
                // Same guard as for spaces: vehicles are requested only while they are not shown
                // yet.
                if (!state.showVehicles) {
                    when {
                        // A preload vehicle id wins over listing the zone's vehicles. An id of 0
                        // or a missing key falls through to fetchVehicles.
                        args.getLong("BUNDLE_PRELOAD_VEHICLE_ID") > 0 -> viewModel.setPreloadVehicle(
                            args.getLong(
                                "BUNDLE_PRELOAD_VEHICLE_ID"
                            )
                        )
                        else -> viewModel.fetchVehicles(state.zone!!)
                    }
                    // Repeats the zone notice for flows that reach vehicles rather than spaces.
                    state.zone?.notifications?.let {
                        showNotifications(
                            state.zone,
                            viewModel.locationTypeName(activity as Context),
                            it,
                            NotificationStyle.DEFAULT, true, state.session?.id
                        )
                    }
                }
                updateNavigationIconTint()
            }
            FlowStep.ENTER_SPACE -> renderSpaceEntry(state)
            // Availability is checked only while the space is not yet marked available; space must
            // be set at this step.
            FlowStep.CHECK_SPACE_AVAILABILITY -> {
                Scene.getCurrentScene(createSessionBinding.emptyContainer)?.sceneRoot?.findViewById<LoaderBar>(
                    io.parking.core.R.id.zoneProgress
                )?.start()
                if (!state.isSpaceAvailable) viewModel.checkSpace(state.space!!)
            }
            FlowStep.ENTER_VEHICLE -> renderVehicleEntry(state)
            FlowStep.FETCH_RATES -> {
                Scene.getCurrentScene(createSessionBinding.emptyContainer)?.sceneRoot?.findViewById<LoaderBar>(
                    io.parking.core.R.id.zoneProgress
                )?.start()
                // Rates are requested only once per not-yet-shown state; the EV-only preference
                // picks which rate list is fetched.
                if (!state.showRates) {
                    if (preferences.isEvOnly()) {
                        viewModel.fetchEvRates()
                    } else {
                        viewModel.fetchRates()
                    }
                }
            }
            FlowStep.ENTER_RATE -> {
                // Once the flow has gone to payment, coming back with the same state does not
                // rebuild the rate picker.
                if (!state.navigatedToPayment) setupRatePicker(state)
            }
            FlowStep.ENTER_RATE_QUOTE_EXPIRED -> {
                // The refresh UI is told whether the flow went through a space or a vehicle.
                showRateRefresh(state.space != null)
            }
            FlowStep.FETCH_QUOTE -> handleFetchQuote(state)
            FlowStep.QUOTE_RECEIVED -> handleQuoteReceived(state)
            FlowStep.OPEN_EV_CHARGER_SELECTION -> {
                // Closes this screen before opening the charger selection; the zone is serialized
                // with a default Gson, and a null zone becomes the JSON text null.
                close()
                mainNavigationEventHandler.openEvChargerSelection(
                    router,
                    state.zone?.uuid,
                    GsonBuilder().create()
                        .toJson(state.zone)
                )
            }
            else -> {
            }
        }
        // Looked up after the step handling so the binding and error pass use whichever scene is
        // current once the step's rendering ran.
        val scene = Scene.getCurrentScene(createSessionBinding.emptyContainer)
        updateBindings(state, scene)
        updateErrors(state, scene)
    }



    /**
     * Runs only for spaces that carry a policy; the event logs the space number under the
     * zone_number key, and handleServerError is given to showSpacePolicy as its callback.
     */
    private fun handleSpacePolicy(space: Space) {
        space.spacePolicy?.apply {
            analytics.logEvent(
                "create_session_space_policy",
                bundleOf("zone_number" to space.number)
            )
            this@SessionFragment.showSpacePolicy(this, this@SessionFragment::handleServerError)
        }
    }

    /**
     * Only a true value acts; resetting purchaseCompleted to false stops the same success from
     * being handled again when LiveData re-delivers its last value to a new observer. The reset
     * itself re-enters here with false and is ignored.
     */
    private fun handleWalletEvent(isSuccess: Boolean) {
        if (isSuccess) {
            handleServerError()
            purchaseWalletSharedViewModel.purchaseCompleted.value = false
        }
    }

    /**
     * The observers are kept as fields so each registration in onAttach uses one fixed instance.
     */
    private val purchaseCompletedObserver = Observer<Boolean> { handleWalletEvent(it) }

    /**
     * Passes the controller's own args so handleState can read the preload vehicle id.
     */
    private val stateObserver = Observer<FlowState> { handleState(it, args) }

    private val paymentResultObserver =
        Observer<PaymentResult?> { result -> handleConfirmPayment(result) }

    /**
     * Undoes showError and setOverlayMessage: hides the message, sets the overlay back to half
     * opacity and greys the header. ZoneEntryWatcher calls it on every keystroke.
     */
    private fun clearMessage() {
        this.messageView?.visibility = View.GONE
        this.overlayView?.alpha = 0.5f
        val titleColor =
            ContextCompat.getColor(activity as Context, R.color.overlay_text_disabled)
        this.headerText?.setTextColor(titleColor)
    }

    /**
     * Null results and results meant for another payment screen are ignored and left in place;
     * only results for this screen are handled and then cleared, so each is acted on once.
     */
    private fun handleConfirmPayment(result: PaymentResult?) {
        result?.let { paymentResult ->
            if (confirmPaymentSharedViewModel.screen == PaymentScreen.CREATE_SESSION_SCREEN) {
                when (paymentResult) {
                    PaymentResult.SUCCESS -> {
                        activity?.finish()
                    }
                    // On an expired quote the current space is re-selected, or the vehicle when no
                    // space is set; the state must exist and, without a space, must hold a
                    // vehicle.
                    PaymentResult.QUOTE_EXPIRED -> {
                        val state = viewModel.state.value!!
                        if (state.space != null) {
                            viewModel.selectSpace(state.space!!)
                        } else {
                            viewModel.selectVehicle(state.vehicle!!)
                        }
                        // Sets the three rate refresh views to invisible, invisible and visible in
                        // the order setRateRefreshVisibility takes them.
                        setRateRefreshVisibility(
                            View.INVISIBLE,
                            View.INVISIBLE,
                            View.VISIBLE,
                            Scene.getCurrentScene(createSessionBinding.emptyContainer)
                        )
                    }
                    PaymentResult.SUCCESS_SHOW_APP_REVIEW -> {
                        // Without a stored session id no review screen opens.
                        confirmPaymentSharedViewModel.appReviewSessionId?.let {
                            mainNavigationEventHandler.openAppReview(router, it.toLong())
                        }
                    }
                    PaymentResult.SUCCESS_SHOW_SMS -> {
                        confirmPaymentSharedViewModel.smsSessionId?.let {
                            mainNavigationEventHandler.showSmsPreferences(activity!!, it.toLong())
                        }
                    }
                    else -> {
                    }
                }
                confirmPaymentSharedViewModel.clearPaymentResult()
            }

        }

    }

    /**
     * Runs only for a real error and always ends with clearError, so each error is reported once.
     * When a preloaded vehicle is in use and preloading is done, the activity is finished first,
     * and the error branch below still runs.
     */
    private fun updateErrors(state: FlowState, scene: Scene?) {
        if (state.flowError != FlowError.NONE) {
            if (args.getLong("BUNDLE_PRELOAD_VEHICLE_ID") > 0 && preferences.isPreloadDone()) {
                handleServerError()
                activity?.finish()
            }
            when (state.flowError) {
                FlowError.ZONE_IS_CLOSED -> {
                    analytics.logEvent("create_session_zone_closed")
                    // Only required notifications are shown, in ERROR style: a list of three with
                    // one required shows one. A list with none required still calls
                    // showNotifications with an empty list.
                    state.zone!!.notifications?.let { list ->
                        val closedNotifications = ArrayList<Notification>()
                        list.forEach {
                            if (it.required) {
                                closedNotifications.add(it)
                            }
                        }
                        showNotifications(
                            state.zone,
                            viewModel.locationTypeName(activity as Context),
                            closedNotifications, NotificationStyle.ERROR
                        )
                    }
                    showError(R.string.zone_closed)
                }
                FlowError.ZONE_NOT_FOUND -> showError(R.string.zone_number_not_found)
                FlowError.SPACE_NOT_FOUND -> showError(R.string.error_space_not_found)
                FlowError.SPACE_CLOSED -> showError(R.string.space_closed)
                // Shows the rate refresh control, maps the rate error code to a message, and
                // clears the header and zone search text when the state is not displayed.
                FlowError.FETCH_RATES_FAILED -> {
                    setRateRefreshVisibility(
                        View.INVISIBLE,
                        View.VISIBLE,
                        View.GONE,
                        scene
                    )
                    handleRateError(state.quoteError)
                    if (!state.isDisplayed()) {
                        this.headerText?.text = ""
                        setZoneSearchText("")
                    }
                }
                FlowError.FETCH_QUOTE_FAILED -> {
                    analytics.logEvent("create_session_pay_error")
                    showQuoteFetchFailed(scene)
                    // A null quote error leaves only the failed-quote scene shown by
                    // showQuoteFetchFailed.
                    state.quoteError?.let { handleQuoteError(it) }
                }
                // These three error codes share handlePayError, which receives the whole state.
                FlowError.RETRY_FIRST, FlowError.RETRY_SECOND, FlowError.RETURN_HOME -> {
                    this@SessionFragment.handlePayError(state)
                }
                FlowError.FREE_PARKING_COMMUNICATION -> handleSpaceNotice(state.space)
                // A single-zone lookup that fails shows the scan error and finishes the activity.
                FlowError.SINGLE_ZONE_NOT_FOUND -> {
                    showError(R.string.scan_error)
                    activity?.finish()
                }
                else -> {
                }
            }
            viewModel.clearError()
        }
    }

    /**
     * Maps a server error code string to its message; a code not listed, or a null one in
     * handleRateError, shows nothing.
     */
    private fun handleQuoteError(error: String) {
        when (error) {
            QuoteErrorType.INVALID_SESSION.errorType -> showError(QuoteErrorType.INVALID_SESSION.errorString)
            QuoteErrorType.INVALID_VEHICLE.errorType -> showError(QuoteErrorType.INVALID_VEHICLE.errorString)
            QuoteErrorType.BAD_REQUEST.errorType -> showError(QuoteErrorType.BAD_REQUEST.errorString)
            QuoteErrorType.ZONE_CLOSED.errorType -> showError(QuoteErrorType.ZONE_CLOSED.errorString)
            QuoteErrorType.SESSION_NOT_FOUND.errorType -> showError(QuoteErrorType.SESSION_NOT_FOUND.errorString)
            QuoteErrorType.ZONE_NOT_VEHICLE_BASED.errorType -> showError(QuoteErrorType.ZONE_NOT_VEHICLE_BASED.errorString)
            QuoteErrorType.VALIDATION_NOT_ENABLED.errorType -> showError(QuoteErrorType.VALIDATION_NOT_ENABLED.errorString)
            QuoteErrorType.VALIDATION_CODE_REUSE.errorType -> showError(QuoteErrorType.VALIDATION_CODE_REUSE.errorString)
            QuoteErrorType.NOT_FOUND.errorType -> showError(QuoteErrorType.NOT_FOUND.errorString)
            QuoteErrorType.INVALID_VALIDATION_CODE.errorType -> showError(QuoteErrorType.INVALID_VALIDATION_CODE.errorString)
            QuoteErrorType.USER_VALIDATION_CODE_REUSE.errorType -> showError(QuoteErrorType.USER_VALIDATION_CODE_REUSE.errorString)
            QuoteErrorType.ARGUMENT_MISSING.errorType -> showError(QuoteErrorType.ARGUMENT_MISSING.errorString)
            QuoteErrorType.REQUEST_TIMED_OUT.errorType -> showError(QuoteErrorType.REQUEST_TIMED_OUT.errorString)
        }
    }

    /**
     * Rate error codes are matched the same way as quote codes; the FETCH_RATES_FAILED branch
     * calls this before clearing the header.
     */
    private fun handleRateError(error: String?) {
        when (error) {
            RateErrorType.VEHICLE_ALLOW_LIST_CONDITION_NOT_MET.errorType -> showError(
                RateErrorType.VEHICLE_ALLOW_LIST_CONDITION_NOT_MET.errorString
            )
            RateErrorType.BILLING_TYPE_CONDITION_NOT_MET.errorType -> showError(
                RateErrorType.BILLING_TYPE_CONDITION_NOT_MET.errorString
            )
            RateErrorType.LPN_ENTRY_MAX_CONDITION_NOT_MET.errorType -> showError(
                RateErrorType.LPN_ENTRY_MAX_CONDITION_NOT_MET.errorString
            )
            RateErrorType.LPN_ENTRY_MIN_CONDITION_NOT_MET.errorType -> showError(
                RateErrorType.LPN_ENTRY_MIN_CONDITION_NOT_MET.errorString
            )
            RateErrorType.VEHICLE_FUEL_TYPE_CONDITION_NOT_MET.errorType -> showError(
                RateErrorType.VEHICLE_FUEL_TYPE_CONDITION_NOT_MET.errorString
            )
            RateErrorType.VEHICLE_YEAR_CONDITION_NOT_MET.errorType -> showError(
                RateErrorType.VEHICLE_YEAR_CONDITION_NOT_MET.errorString
            )
            RateErrorType.RATE_CONDITION_NOT_MET.errorType -> showError(
                RateErrorType.RATE_CONDITION_NOT_MET.errorString
            )
            RateErrorType.NO_ACTIVE_RATE_FOUND.errorType -> showError(
                RateErrorType.NO_ACTIVE_RATE_FOUND.errorString
            )
        }
    }

    /**
     * Looks only at the space's first notification and only when it is required. Example: a
     * required notice with freeParkingAllowed false uses the warning color, with true the info
     * color.
     */
    private fun handleSpaceNotice(space: Space?) {
        space?.let { simpleSpace ->
            simpleSpace.notifications?.let { list ->
                val notification: Notification? = list.firstOrNull()
                notification?.let { notify ->
                    if (notify.required) {
                        if (!notify.freeParkingAllowed) {
                            setOverlayMessage(notify.message, R.color.overlay_text_warning)
                        } else {
                            setOverlayMessage(notify.message, R.color.overlay_text_info)
                        }
                    }
                }
            }
        }
    }

    /**
     * Like showError but takes the text directly and also tints the message line with the title
     * color.
     */
    private fun setOverlayMessage(message: String?, titleColorResId: Int) {
        this.messageView?.visibility = View.VISIBLE
        this.overlayView?.alpha = 0f
        val titleColor =
            ContextCompat.getColor(activity as Context, titleColorResId)
        this.headerText?.setTextColor(titleColor)
        this.messageView?.setTextColor(titleColor)
        this.messageView?.text = message
    }

    /**
     * Tints the header with the warning color but leaves the message line's text color as last set
     * by setOverlayMessage or the layout.
     */
    override fun showError(messageResId: Int) {
        this.messageView?.visibility = View.VISIBLE
        this.overlayView?.alpha = 0f
        val titleColor =
            ContextCompat.getColor(activity as Context, R.color.overlay_text_warning)
        this.headerText?.setTextColor(titleColor)
        this.messageView?.text = resources?.getString(messageResId)
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        // The toolbar is set up after the base class has handled the new view.
        setupToolbar(createSessionBinding.toolbar, true)
    }

    /**
     * Called for every state because the scene can change; the message view field is replaced each
     * time, and is null when the scene lacks the messager layout.
     */
    fun updateBindings(state: FlowState, scene: Scene?) {
        val messagerLayout =
            scene?.sceneRoot?.findViewById<RelativeLayout>(io.parking.core.R.id.messager_layout)

        messageView =
            messagerLayout?.findViewById<TextView>(io.parking.core.R.id.message_view)

        // The message view's layout params are replaced on each call so it sits centered and below
        // the title spacing.
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        params.addRule(RelativeLayout.BELOW, io.parking.core.R.id.title_text_spacing)
        messageView?.layoutParams = params
        val infoButton =
            scene?.sceneRoot?.findViewById<ImageView>(io.parking.core.R.id.image_button_info)
        val space = state.space
        // The click listener captures this state; with no space set, any earlier listener stays on
        // the button.
        space?.let {
            infoButton?.setOnClickListener { v -> onSpaceClicked(it, state, v) }
        }
    }

    /**
     * Forwards to the zone search; closePicker defaults to false and is true when a space or zone
     * pill was chosen.
     */
    fun setZoneSearchText(text: String, closePicker: Boolean = false) {
        zoneSearch?.search(text, closePicker)
    }

    /**
     * On each text change runs the zone search, mirrors the text into the zone picker of the
     * current scene and clears any overlay message; the before and after hooks do nothing.
     */
    inner class ZoneEntryWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            zoneSearch?.search(
                s.toString()
            )
            (Scene.getCurrentScene(createSessionBinding.emptyContainer)?.sceneRoot?.findViewById<ZonePicker>(
                io.parking.core.R.id.zonePickerView
            ))?.setZoneEntryText(s.toString())

            clearMessage()
        }

        override fun afterTextChanged(s: Editable?) {

        }
    }

    /**
     * Lazy so one watcher instance is created and reused wherever it is attached or removed.
     */
    val zoneTextWatcher: TextWatcher by lazy { ZoneEntryWatcher() }

    /**
     * Opens the screen for the payment action the user picked.
     */
    fun onActionSelected(actionName: String, isFullScreen: Boolean) {
        // Action names are matched against localized strings, so callers must pass the displayed
        // label. The card action selects Google Pay in both payment models before opening payment
        // selection.
        if (actionName == this.getString(io.parking.core.R.string.add_card_hint)) {
            paymentSharedViewModel.selectPaymentMethod(GooglePayPaymentMethod(""))
            purchaseWalletViewModel.setSelectedPaymentItem(GooglePayPaymentMethod(""))
            mainNavigationEventHandler.openPaymentSelection(
                router,
                (viewModel.state.value)?.quote?.id,
                this,
                true
            )
        } else if (actionName == this.getString(io.parking.core.R.string.show_quote)) {
            // With a valid quote the details screen is skipped; otherwise quote details open with
            // the accepted cards as text, and isModal follows isFullScreen.
            if ((viewModel.state.value)?.isQuoteValid == true) {
                mainNavigationEventHandler.openPaymentSelection(
                    router,
                    (viewModel.state.value)?.quote?.id,
                    this,
                    true
                )
            } else {
                mainNavigationEventHandler.openQuoteDetails(
                    router,
                    (viewModel.state.value)?.quote?.id,
                    (viewModel.state.value)?.quote?.getSupportedAcceptedCards()?.toString(),
                    true,
                    isFullScreen,
                    isModal = isFullScreen
                )
            }
        } else if (actionName == this.getString(io.parking.core.R.string.free_parking_info)) {
            // The fee dialog takes isFullScreen for both of its first two flags and false for the
            // last two.
            mainNavigationEventHandler.openFeeDialog(
                router,
                (viewModel.state.value)?.quote?.id, isFullScreen, isFullScreen, false, false
            )
        }
    }

    /**
     * A commercial zone takes precedence over the zone's name. With neither, the title is built
     * from the location type name.
     */
    fun getZoneTitle(state: FlowState): String? {
        return when {
            // Example: a commercial zone named after a street still gets the business parking
            // title; a non-commercial zone with no name gets parking_zone formatted with the
            // location type name.
            state.zone?.settings?.isCommercial == true -> activity?.getString(R.string.business_parking)
            state.zone?.name != null -> state.zone?.name
            else -> activity?.getString(
                io.parking.core.R.string.parking_zone,
                viewModel.locationTypeName(activity as Context)
            )
        }
    }

    /**
     * Throws if the view model has no state yet because of the !!; a missing zone or settings
     * counts as not commercial.
     */
    fun getAccentColor(): Int {
        val isCommercial = viewModel.state.value!!.zone?.settings?.isCommercial == true
        return ThemeColors.accentColor(activity as Context, isCommercial)
    }

    /**
     * Shows the space policy first, then the space's notifications as WARNING, only when the list
     * is non-empty and a zone is set.
     */
    private fun onSpaceClicked(space: Space, state: FlowState, v: View) {
        handleSpacePolicy(space)
        state.space!!.notifications?.let { list ->
            if (list.isNotEmpty()) {
                state.zone?.let {
                    showNotifications(
                        it,
                        viewModel.locationTypeName(activity as Context),
                        list, NotificationStyle.WARNING
                    )
                }
            }
        }
    }

    /**
     * The progress bar and the pay button are toggled opposite each other, so the button is hidden
     * while loading.
     */
    fun setLoading(isLoading: Boolean) {
        this.view?.findViewById<ProgressBar>(io.parking.core.R.id.progress_bar)?.visibility =
            if (isLoading) View.VISIBLE else View.GONE
        this.view?.findViewById<ViewGroup>(R.id.pay_button)?.visibility =
            if (isLoading) View.GONE else View.VISIBLE
    }

    /**
     * Injection must come first because the view models read below are injected. The shared models
     * are scoped to the host activity and are shared with other screens in it; with no activity an
     * exception is thrown.
     */
    override fun onAttach() {
        super.onAttach()
        Injector.inject(this)
        vehicleSharedViewModel =
            activity?.let {
                ViewModelProvider(it as FragmentActivity).get(
                    VehicleSharedViewModel::class.java
                )
            }
                ?: throw Exception("Invalid Activity")
        purchaseWalletSharedViewModel =
            activity?.let {
                ViewModelProvider(it as FragmentActivity).get(
                    PurchaseWalletSharedViewModel::class.java
                )
            }
                ?: throw Exception("Invalid Activity")
        paymentSharedViewModel =
            activity?.let {
                ViewModelProvider(
                    it as FragmentActivity,
                    viewModelFactory
                ).get(
                    PaymentSharedViewModel::class.java
                )
            }
                ?: throw Exception("Invalid Activity")

        // setEvOnly is called before the state observer is registered.
        viewModel.setEvOnly(args.getBoolean("BUNDLE_EV_ONLY_ZONES"))
        viewModel.state.observe(this, stateObserver)
        confirmPaymentSharedViewModel.paymentResult.observe(this, paymentResultObserver)
        purchaseWalletSharedViewModel.purchaseCompleted.observe(this, purchaseCompletedObserver)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        // Not attached to the container because Conductor attaches the view itself.
        return inflater.inflate(R.layout.controller_session, container, false)
    }

    /**
     * Dismissing the space picker clears the chosen space unless the picker has a filter applied.
     */
    val spaceListener = object : Picker.PickerListener<Space> {
        override fun onDismissed() {
            if ((view?.findViewById<SpacePicker>(io.parking.core.R.id.pickerView))?.hasFilter != true) {
                viewModel.clearSpace()
            }
        }

        // Shows the space number in the header, logs only when the zone number is known, selects
        // the space, then writes the number into the zone search and closes the picker.
        override fun onItemSelected(item: Space) {
            headerText?.text = item.number
            viewModel.state.value?.zone?.number?.let { zoneNumber ->
                analytics.logEvent(
                    "create_session_space_pill",
                    bundleOf(
                        "zone_number" to zoneNumber,
                        "space_number" to item.number
                    )
                )
            }
            viewModel.selectSpace(item)
            setZoneSearchText(item.number, true)
        }
    }
    /**
     * Adding a vehicle passes the zone location and commercial flag when the zone has a location;
     * otherwise the add-vehicle screen opens with only the router.
     */
    val vehicleListener = object : VehiclePicker.Listener {
        override fun onAddClicked() {
            analytics.logEvent("create_session_add_vehicle")
            val state = viewModel.state.value!!
            val isCommercial = state.zone?.settings?.isCommercial == true
            val location: Location? = state.zone?.location
            location?.let {
                mainNavigationEventHandler.openAddVehicle(
                    router,
                    it,
                    commercial = isCommercial
                )
            }
                ?: mainNavigationEventHandler.openAddVehicle(router)
        }

        override fun onDismissed() {
        }

        // The chosen vehicle goes to the setVehicle scene helper.
        override fun onItemSelected(item: VehiclePicker.Item) {
            analytics.logEvent("create_session_select_vehicle_pill")
            this@SessionFragment.setVehicle(item.vehicle)
        }
    }
    val zoneListener = object : ZonePicker.Listener {
        // Returns at once when network location is already enabled. Otherwise both location
        // permissions are requested, and isGranted ORs each result: fine denied and coarse granted
        // give true. retryLocation runs once, when the result named after the last array entry
        // arrives.
        override fun onLocationRequested() {
            if (activity != null && applicationContext != null) {
                if (applicationContext!!.isNetworkLocationEnabled()) {
                    return
                }
                analytics.logEvent("location_prompt")
                val permissionRequester = PermissionRequester(
                    activity as Activity
                )
                val locationPermissions =
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                var isGranted = false
                disposables.addDisposable(permissionRequester.request(*locationPermissions)
                    .subscribe { perms: Permission ->
                        isGranted = perms.granted or isGranted
                        // Results arrive one permission at a time; retry after the last one.
                        if (perms.name == locationPermissions.last()) {
                            viewModel.retryLocation(isGranted)
                        }
                    })
            }
        }

        override fun onDismissed() {
        }

        // A null item clears the title. Types other than nearby and recent use the location type name.
        override fun onItemChanged(item: ZoneAdapter.Item?) {
            (Scene.getCurrentScene(createSessionBinding.emptyContainer)?.sceneRoot?.findViewById<ZonePicker>(
                io.parking.core.R.id.zonePickerView
            ))?.apply {
                // Recent and nearby items get fixed titles, other types the location type name,
                // and a null item an empty title.
                setTitle(
                    when (item?.type) {
                        null -> ""
                        ZoneAdapter.ItemType.TYPE_NEARBY -> this@SessionFragment.resources?.getString(io.parking.core.R.string.zone_setting_nearby)
                        ZoneAdapter.ItemType.TYPE_RECENT -> this@SessionFragment.resources?.getString(io.parking.core.R.string.parking_zone_activity)
                        else -> viewModel.locationTypeName(activity as Context)
                    }
                )
            }
        }

        // Recent and nearby items both log recent_zone_selected, fill the header and search, log
        // the pill, then select the zone by id and uuid. In EV-only mode the return exits before
        // selectZone. A no-nearby item submits its typed text, or shows the not-found error when
        // the text is empty; other types are ignored.
        override fun onItemSelected(item: ZoneAdapter.Item) {
            when (item.type) {
                ZoneAdapter.ItemType.TYPE_RECENT, ZoneAdapter.ItemType.TYPE_NEARBY -> {
                    analytics.logEvent("recent_zone_selected")
                    headerText?.apply {
                        text = item.zone?.number
                    }
                    zoneSearch?.search(item.zone?.number ?: "", true)
                    analytics.logEvent(
                        "create_session_zone_pill",
                        bundleOf("zone_number" to headerText?.text.toString())
                    )
                    item.zone?.let { seededZone ->
                        if ((viewModel.state.value)?.evZonesOnly == true) return
                        viewModel.selectZone(
                            Pair(
                                seededZone.id,
                                seededZone.uuid
                            )
                        )
                    }
                }
                ZoneAdapter.ItemType.TYPE_NO_NEARBY -> {
                    when (item.text.isEmpty()) {
                        true -> showError(R.string.zone_number_not_found)
                        else -> viewModel.submitZone(item.text)
                    }
                }
                else -> return
            }
        }
    }

    enum class ReturnTarget {
        SPACE,
        SPACE_AVAILABILITY,
        SPACE_LIST,
        VEHICLE,
        RATES,
        NONE,
    }

    /**
     * Styles passed to showNotifications: DEFAULT for notices during the space and vehicle fetch
     * steps, WARNING when a space is clicked, ERROR for a closed zone.
     */
    enum class NotificationStyle {
        DEFAULT, WARNING, ERROR,
    }
}
