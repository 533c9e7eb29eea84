/*
 * Shows a panel for extending a parking session: it reads a session id from its arguments, waits
 * for the session, checks that the zone allows extensions, then loads a rate and shows it in one
 * of three pickers, chosen by the V3 argument flag. The pickers are a legacy RatePickerView added
 * into a frame, a shortcut pill picker, or a child RatePickerV3Fragment. Picker selections push a
 * duration and a parking fee into the injected RateViewModel, whose LiveData drives the labels and
 * the confirm button text. Confirm requests a quote and, on success, starts ControllerActivity,
 * and the payment outcome comes back through the shared ConfirmPaymentViewModel. The order of
 * steps matters: listeners are wired only after the session has emitted, and the rate is reloaded
 * when a payment reports an expired quote.
 */
package bridalin

import base.BaseFragment
import di.Injector
import app.session.ui.addDisposable
import com.jakewharton.rxbinding3.view.clicks
import fees.RateFeeCalculator
import util.formatCurrency
import io.parking.core.R
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.quote.QuoteService.QuoteErrorType
import io.parking.core.data.quote.isWalletOnly
import io.parking.core.data.rate.Rate
import io.parking.core.data.reObserve
import io.parking.core.data.session.Session
import io.parking.core.ui.activities.controller.ControllerActivity
import io.parking.core.ui.widgets.LoadingButton
import io.parking.core.ui.widgets.picker.shortcut.ShortcutPicker
import messages.MessageBanner
import messages.UiMessage
import navigation.MainNavigationEventHandler
import payment.session.ConfirmPaymentViewModel
import picker.PillPicker
import ratepicker.Increment
import ratepicker.LogLevel
import ratepicker.PickerItem
import ratepicker.RatePickerView
import ratepicker.RateState
import ratepicker.RatePickerV3Fragment
import ratepicker.convert
import ratepicker.toPickerShortcut
import org.threeten.bp.Duration
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.lifecycle.Observer
import javax.inject.Inject

class AddTimeFragment : BaseFragment() {
    /**
     * Holds the session, session id, rate, duration and parking fee that the pickers write and the
     * observers below read.
     */
    @Inject lateinit var viewModel: RateViewModel
    /**
     * Shared with the payment flow; its screen field and paymentResult are how this fragment
     * learns the outcome after ControllerActivity finishes.
     */
    @Inject lateinit var confirmPaymentSharedViewModel: ConfirmPaymentViewModel
    @Inject lateinit var mainNavigationEventHandler: MainNavigationEventHandler

    private lateinit var buttonConfirm: Button
    private lateinit var buttonCancel: Button
    private lateinit var addTimeProgressBar: ProgressBar

    private lateinit var buttonsContainer: LinearLayout
    private lateinit var titlebar: LinearLayout

    private lateinit var frameMain: FrameLayout

    /**
     * This may not exist if the view uses RatePickerView V3, in which case we simply bypass touching it.
     */
    private var frameRatePicker: FrameLayout? = null

    override fun getScreenName(): String =
        "add_time"

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach, so the lateinit view models are set before
        // onCreate reads viewModel.
        Injector.inject(this)
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Bundle.getLong returns 0 when the key is absent; newInstance puts it.
            val sessionId = it.getLong("KEY_SESSION_ID")
            viewModel.setSessionId(sessionId)
        }
    }

    /**
     * Closes by looking up the tag "ADD_TIME_FRAGMENT" in the activity's fragment manager, so it
     * only removes this panel when it was added under that tag, and it does nothing when no
     * activity is attached.
     */
    private fun hideAddTimeFragment() {
        val fm = activity?.supportFragmentManager
        val fragment = fm?.findFragmentByTag("ADD_TIME_FRAGMENT")
        if (fm != null && fragment != null) {
            fm.beginTransaction().remove(fragment).commit()
        }
    }

    private fun clearFrameClickListener() {
        // Leaves the main frame with no click handler, so taps on it do nothing.
        frameMain.setOnClickListener(null)
    }

    /**
     * A closed rate shows the zone-closed banner and closes the panel. With the V3 flag the rate
     * goes to showRatePickerV3. Otherwise the shortcut pills are filled, and the panel either uses
     * them alone (isShortcutsOnly) or shows them beside the legacy RatePickerView and loads a
     * quote.
     */
    private fun bindRate(rate: Rate) {
        if (!rate.isOpen) {
            showErrorSnackbar()
            hideAddTimeFragment()
            return
        }

        rate.apply {
            if (arguments?.getBoolean("BUNDLE_IS_APP_USING_V3_RATEPICKER") == true) {
                showRatePickerV3(this)
                return
            }

            // The shortcut picker is looked up as nullable because a layout may not contain it;
            // the commercial flag falls back to false when the session, zone or settings is null.
            view?.findViewById<ShortcutPicker?>(R.id.shortcutPickerView)
                ?.let { shortcutPickerView ->
                    shortcutPickerView.setShortcuts(shortcuts, viewModel.session.value?.zone?.settings?.isCommercial ?: false)
                    shortcutPickerView.setListener(object : PillPicker.Listener<Rate.Shortcut> {
                        override fun onSelectionCleared() {}
                        override fun onItemSelected(value: Rate.Shortcut) {
                            analytics.logEvent("extend_session_shortcut_pill", bundleOf(
                                "shortcut_description" to value.description,
                                "shortcut_label" to value.label,
                                "shortcut_name" to value.name,
                                "shortcut_duration" to value.duration))

                            // The view model is updated first; when the legacy picker is also on
                            // screen, it is then moved to the same shortcut so both pickers show
                            // one selection.
                            viewModel.selectShortcut(value)

                            if (!isShortcutsOnly) {
                                // The legacy picker is the first child of frameRatePicker, where
                                // onViewCreated added it.
                                val ratePickerView = view?.findViewById<FrameLayout>(R.id.frameRatePicker)?.children?.firstOrNull() as? RatePickerView
                                ratePickerView?.selectShortcut(value.toPickerShortcut())
                            }
                        }
                    })
                }

            if (isShortcutsOnly) {
                frameRatePicker?.visibility = View.GONE

                // Make sure to tell view model that the first shortcut is selected
                view?.findViewById<ShortcutPicker?>(R.id.shortcutPickerView)?.setSelectedIndex(0)
                // In shortcuts-only mode nothing else sets a duration, so index 0 is selected both
                // on screen and in the view model to give Confirm a starting selection.
                viewModel.selectShortcut(shortcuts!![0])

                // Hides the title and shows the rate bar, buttons and picker container, with the
                // error container gone.
                setPanelsVisibility(false, View.VISIBLE, View.GONE)
            } else {
                // Any exception while converting the rate or requesting the quote shows the
                // must-have-rates snackbar and closes the panel.
                try {
                    val ratePickerView = frameRatePicker?.children?.firstOrNull() as? RatePickerView
                    ratePickerView?.setRateState(RateState(rate.convert(), null))
                    frameRatePicker?.let {
                        it.visibility = View.VISIBLE
                        // Alpha is forced to 1 as well as visibility, so the frame is fully opaque
                        // whatever alpha it had before.
                        it.alpha = 1f
                    }

                    setPanelsVisibility(false, View.VISIBLE, View.GONE)
                    viewModel.loadQuote()
                } catch (e: Exception) {
                    showSnackbar(R.string.fragment_add_time_must_have_rates)
                    hideAddTimeFragment()
                }
            }
        }
    }

    /**
     * Durations follow the increment order of the rate; for example increments of 30, 60 and 120
     * give [30, 60, 120]. Shortcuts are passed only when the list is an ArrayList, otherwise null.
     */
    private fun showRatePickerV3(rate: Rate) {
        rate.apply {
            val increments = rate.increments!!
            val rates = increments.rates
            val durations: LongArray = rates.map { m -> m.increment }.toLongArray()
            val f = RatePickerV3Fragment.newInstance(durations, shortcuts as? ArrayList<Rate.Shortcut>, viewModel.session.value?.zone?.settings?.isCommercial ?: false)

            // Add the RP V3 fragment
            val container = view?.findViewById<ViewGroup>(R.id.rateContent) ?: return
            // replace, not add, so a second bindRate (after an expired quote) swaps out the
            // previous V3 fragment instead of stacking another.
            childFragmentManager.beginTransaction().apply {
                replace(container.id, f, "RATE_PICKER_V3_FRAGMENT")
                commit()
            }

            setPanelsVisibility(false, View.VISIBLE, View.GONE)

            // Each chosen duration is matched back to its increment to find its fee; a duration of
            // 60 picks the increment whose increment is 60 and sets that entry's parkingFee. A
            // duration with no matching increment changes nothing.
            f.selectedDuration.observe(this@AddTimeFragment, Observer<Long?> { duration ->
                if (duration == null) {
                    // Null means nothing is selected yet, so there is nothing to push.
                    return@Observer
                }
                rate.increments.rates.find { r -> r.increment == duration }?.let { rate ->
                    viewModel.setDuration(rate.increment)
                    viewModel.setParkingFee(rate.fees.parkingFee)
                }
            })
        }
    }

    /**
     * The title fades through an animation rather than through visibility. One visibility value
     * covers the titlebar, the buttons container and the picker container, and another covers the
     * error container. bindRate passes (false, VISIBLE, GONE); an expired quote passes (true,
     * INVISIBLE, GONE).
     */
    private fun setPanelsVisibility(
        showTitleBar: Boolean,
        rateBarVisibility: Int,
        errorContainerVisibility: Int
    ) {
        animateTitleAlpha(if (showTitleBar) 1f else 0f)

        titlebar.visibility = rateBarVisibility
        buttonsContainer.visibility = rateBarVisibility
        view?.findViewById<ConstraintLayout?>(R.id.constraintPickerContainer)?.visibility =
            rateBarVisibility
        view?.findViewById<ConstraintLayout?>(R.id.constraintLayout)?.visibility =
            errorContainerVisibility
    }

    private fun animateTitleAlpha(valTo: Float) {
        // Fades over 250 ms with accelerate-decelerate easing; skipped when there is no view or no
        // titleLayout.
        view?.findViewById<View?>(R.id.titleLayout)?.animate()?.alpha(valTo)
            ?.setInterpolator(AccelerateDecelerateInterpolator())?.setDuration(250)?.start()
    }

    /**
     * Runs once per view, from the session observer in onViewCreated after the rate load has
     * started. In V3 layouts frameRatePicker holds no RatePickerView, so only the button wiring
     * takes effect there.
     */
    private fun setupListeners() {
        val ratePickerView = frameRatePicker?.children?.firstOrNull() as? RatePickerView
        ratePickerView?.setListener(object : RatePickerView.Listener {
            override fun onMinimumIncrementSelected(increment: Increment) {
                println("We hit our min: $increment")
            }

            override fun onShortcutSelected(shortcut: PickerItem.Shortcut) {
                println("We hit a shortcut: $shortcut")
            }

            override fun onClear() {}
            // Of the legacy picker's events, only a completed selection changes the view model;
            // its minutes and fees become the duration and fee shown by durationObserver and
            // feeObserver.
            override fun onSelectionComplete(increment: Increment) {
                viewModel.setDuration(increment.minutes)
                viewModel.setParkingFee(increment.fees)
                analytics.logEvent("extend_session_picker_change")
            }

            override fun onIncrementSelected(increment: Increment) {
                // An intermediate increment only shows a notice; the duration and fee stay
                // unchanged until the selection completes.
                showSnackbar(R.string.rate_picker_using_old_quote)
            }
        })

        // Click subscriptions go into the base fragment's disposables, so they are released along
        // with them.
        disposables.addDisposable(buttonCancel.clicks().subscribe {
            hideAddTimeFragment()
        })
        disposables.addDisposable(buttonConfirm.clicks().subscribe {
            analytics.logEvent("extend_session_pay")
            // Each tap calls loadQuote and observes the LiveData it returns with the view
            // lifecycle. The observer toggles the spinner and the button, and starts payment on
            // success.
            viewModel.loadQuote().observe(viewLifecycleOwner, Observer {
                when (it?.status) {
                    Status.SUCCESS -> {
                        it?.data?.let { q ->
                            analytics.logEvent("extend_session_confirm")

                            // Remember the current screen, so the payment result is only handled while it is still current
                            confirmPaymentSharedViewModel.screen = (
                                ConfirmPaymentViewModel.PaymentScreen.ADD_TIME_SCREEN)

                            // The payment observer is attached with the fragment itself as owner
                            // before the activity starts, so it outlives a view rebuild.
                            confirmPaymentSharedViewModel.paymentResult.reObserve(this,
                                confirmPaymentObserver)

                            val bundle = Bundle()
                            bundle.putLong("BUNDLE_QUOTE_ID", q.id)
                            // A missing session id is sent as 0.
                            val sessionId = viewModel.sessionId.value ?: 0L

                            bundle.putLong("BUNDLE_SESSION_ID", sessionId)
                            bundle.putString("BUNDLE_ZONE_NUMBER", viewModel.session.value?.zone?.number ?: "")
                            bundle.putString("BUNDLE_ZONE_NAME", viewModel.session.value?.zone?.name ?: "")
                            // The space number wins over the plate: a space "A12" with plate "XYZ"
                            // sends "A12". With no space the vehicle's plate is used, and with
                            // neither the value stays empty.
                            var spaceOrLpn: String? = ""
                            val spaceNumber = viewModel.session.value?.space?.number
                            if (spaceNumber != null) {
                                spaceOrLpn = spaceNumber
                            } else {
                                viewModel.session.value?.vehicle?.let { vehicle ->
                                    spaceOrLpn = vehicle.licensePlateNumber
                                }
                            }
                            bundle.putString("BUNDLE_SPACE_OR_LPN", spaceOrLpn)
                            bundle.putBoolean("BUNDLE_IS_WALLET_ONLY", q.isWalletOnly())

                            // The controller key and the nested bundle travel as extras; the
                            // quote, session, zone and space-or-plate values are inside the nested
                            // bundle.
                            startActivity(Intent(activity, ControllerActivity::class.java)
                                .putExtra(
                                    "CONTROLLER_KEY",
                                    ControllerActivity.Companion.Controller.ADD_TIME_CONTROLLER)
                                .putExtra("ADD_TIME_BUNDLE_KEY", bundle))
                        }

                        // Success restores the button and hides the spinner even when the resource
                        // carries no data.
                        addTimeProgressBar.visibility = View.INVISIBLE
                        buttonConfirm.visibility = View.VISIBLE
                    }
                    Status.ERROR -> {
                        addTimeProgressBar.visibility = View.INVISIBLE
                        buttonConfirm.visibility = View.VISIBLE

                        analytics.logEvent("extend_session_pay_error")

                        // The error message is a code string that is matched against the
                        // QuoteErrorType values.
                        it?.message?.let { errorMessage ->
                            showQuoteErrorType(errorMessage)
                        }
                    }
                    Status.LOADING -> {
                        // The button is hidden while loading, so it cannot be pressed again in the
                        // middle of the request.
                        buttonConfirm.visibility = View.INVISIBLE
                        addTimeProgressBar.visibility = View.VISIBLE
                    }
                    else -> {}
                }
            })
        })
    }

    /**
     * Handles the payment result while the add time screen is the current payment screen:
     * closes on success and reloads the rate when the quote has expired.
     */
    private val confirmPaymentObserver = Observer<ConfirmPaymentViewModel.PaymentResult?> { paymentResult ->
        if (paymentResult != null) {
            // The shared view model also serves other payment screens, so results recorded for
            // them are ignored here.
            if (confirmPaymentSharedViewModel.screen != ConfirmPaymentViewModel.PaymentScreen.ADD_TIME_SCREEN) {
                return@Observer
            }
            when (paymentResult) {
                ConfirmPaymentViewModel.PaymentResult.SUCCESS -> {
                    hideAddTimeFragment()
                }
                ConfirmPaymentViewModel.PaymentResult.QUOTE_EXPIRED -> {
                    // An expired quote reloads the rate from the engine of the picker in use. The
                    // title shows and the rate panels hide until bindRate runs again.
                    viewModel.setQuote(confirmPaymentSharedViewModel.expiredQuote)
                    setPanelsVisibility(true, View.INVISIBLE, View.GONE)
                    // Both loaders feed rateObserver, which stores the rate and runs bindRate
                    // again to restore the panels.
                    arguments?.let { loadPickerRate(it.getLong("KEY_SESSION_ID")) }
                }
                else -> {}
            }
            // The handled result is cleared so that re-attaching the observer does not handle it a
            // second time.
            confirmPaymentSharedViewModel.clearPaymentResult()
        }
    }

    /**
     * Compares the message with each QuoteErrorType's errorType and shows that type's errorString;
     * an unrecognised message shows nothing.
     */
    private fun showQuoteErrorType(error: String) {
        when (error) {
            QuoteErrorType.INVALID_SESSION.errorType -> {
                showSnackbar(QuoteErrorType.INVALID_SESSION.errorString)
            }
            QuoteErrorType.INVALID_VEHICLE.errorType -> {
                showSnackbar(QuoteErrorType.INVALID_VEHICLE.errorString)
            }
            QuoteErrorType.BAD_REQUEST.errorType -> {
                showSnackbar(QuoteErrorType.BAD_REQUEST.errorString)
            }
            QuoteErrorType.ZONE_CLOSED.errorType -> {
                showSnackbar(QuoteErrorType.ZONE_CLOSED.errorString)
            }
            QuoteErrorType.SESSION_NOT_FOUND.errorType -> {
                showSnackbar(QuoteErrorType.SESSION_NOT_FOUND.errorString)
            }
            QuoteErrorType.ZONE_NOT_VEHICLE_BASED.errorType -> {
                showSnackbar(QuoteErrorType.ZONE_NOT_VEHICLE_BASED.errorString)
            }
            QuoteErrorType.VALIDATION_NOT_ENABLED.errorType -> {
                showSnackbar(QuoteErrorType.VALIDATION_NOT_ENABLED.errorString)
            }
            QuoteErrorType.VALIDATION_CODE_REUSE.errorType -> {
                showSnackbar(QuoteErrorType.VALIDATION_CODE_REUSE.errorString)
            }
            QuoteErrorType.NOT_FOUND.errorType -> {
                showSnackbar(QuoteErrorType.NOT_FOUND.errorString)
            }
            QuoteErrorType.INVALID_VALIDATION_CODE.errorType -> {
                showSnackbar(QuoteErrorType.INVALID_VALIDATION_CODE.errorString)
            }
            QuoteErrorType.USER_VALIDATION_CODE_REUSE.errorType -> {
                showSnackbar(QuoteErrorType.USER_VALIDATION_CODE_REUSE.errorString)
            }
            QuoteErrorType.ARGUMENT_MISSING.errorType -> {
                showSnackbar(QuoteErrorType.ARGUMENT_MISSING.errorString)
            }
            QuoteErrorType.REQUEST_TIMED_OUT.errorType -> {
                showSnackbar(QuoteErrorType.REQUEST_TIMED_OUT.errorString)
            }
        }
    }

    /**
     * At 1440 minutes or more (one day) the minutes label shows the add_to_parking text with an
     * empty argument, trimmed. A duration of 90 is below that, so RateFeeCalculator formats the
     * label. With the legacy picker the shortcut picker is also kept in step with the duration.
     */
    private val durationObserver = Observer<Long> { duration ->
        view?.findViewById<TextView?>(R.id.minutesText)?.apply {
            text = if (duration >= Duration.ofDays(1).toMinutes()) {
                activity?.getString(R.string.add_to_parking, "")?.trim()
            } else {
                RateFeeCalculator.duration(activity as Context, duration)
            }
        }

        view?.findViewById<TextView?>(R.id.timeExpiresText)?.apply {
            // Until a rate has loaded, rate is null and the expiry text is cleared.
            val rate = viewModel.rate.value?.data
            val spannableText = rate?.let {
                RateFeeCalculator.format(
                    activity as Context,
                    duration,
                    it.createdAt,
                    it.timezone).first
            }
            text = spannableText
        }

        if (arguments?.getBoolean("BUNDLE_IS_APP_USING_V3_RATEPICKER") != true) {
            view?.findViewById<ShortcutPicker?>(R.id.shortcutPickerView)?.setDuration(duration)
        }
    }

    /**
     * The button reads "confirm fee" with the fee formatted in the rate's currency; while no rate
     * or currency is known the text is set to null.
     */
    private val feeObserver = Observer<Float> { fee ->
        buttonConfirm.text = viewModel.rate.value?.data?.currency?.let {
            resources.getString(R.string.confirm_fee, fee.formatCurrency(it, activity as Context))
        }
    }

    /**
     * On success the resource is stored in the view model before bindRate, so the duration and fee
     * observers can read rate.value.data. Any error shows the zone-closed banner and closes the
     * panel, and loading states are ignored.
     */
    private val rateObserver = Observer<Resource<Rate>> { resource ->
        when (resource.status) {
            Status.SUCCESS -> resource.data?.let {
                viewModel.setRate(resource)
                bindRate(it)
            }
            Status.ERROR -> {
                val code = resource.error?.code
                if (code != null && code in 400..499) {
                    showErrorSnackbar()
                    hideAddTimeFragment()
                } else {
                    showErrorSnackbar()
                    hideAddTimeFragment()
                }
            }
            else -> {}
        }
    }

    /**
     * Used on every closing path here: closed rate, rate error and disabled extensions. The banner
     * is only shown while an activity is attached.
     */
    private fun showErrorSnackbar() {
        val str = resources.getString(R.string.the_parking_zone_is_closed)
        val message = UiMessage.fromText(str)
        val activity = activity
        if (activity != null) MessageBanner(activity).setMessage(message).show()
    }

    /**
     * Loads [sessionId]'s rate from the engine of the picker in use (V3 or legacy). Its callers run inside
     * arguments?.let, so requireArguments cannot throw here.
     */
    private fun loadPickerRate(sessionId: Long) {
        if (requireArguments().getBoolean("BUNDLE_IS_APP_USING_V3_RATEPICKER")) {
            viewModel.loadRate(sessionId).reObserve(this, rateObserver)
        } else {
            viewModel.loadLegacyRate(sessionId).reObserve(this, rateObserver)
        }
    }

    companion object {
        /**
         * Puts the only two argument keys this fragment reads.
         */
        fun newInstance(sessionId: Long, isAppUsingV3RatePicker: Boolean): AddTimeFragment {
            val fragment = AddTimeFragment()
            val bundle = Bundle()
            bundle.putLong("KEY_SESSION_ID", sessionId)
            bundle.putBoolean("BUNDLE_IS_APP_USING_V3_RATEPICKER", isAppUsingV3RatePicker)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Create the view using standard inflate
     *
     * @param inflater The layout inflater used to inflate the view
     * @param container The parent container to attach the view to
     * @param savedInstanceState The saved instance state
     * @return The inflated view
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val useV3RatePicker = arguments?.getBoolean("BUNDLE_IS_APP_USING_V3_RATEPICKER") == true
        // A missing flag inflates the legacy layout.
        return inflater.inflate(if (useV3RatePicker) R.layout.fragment_add_time_v3 else R.layout.fragment_add_time, container, false)
    }

    /**
     * Binds the views and starts observing the session.
     *
     * @param view The previously inflated view
     * @param savedInstanceState The saved instance state
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        buttonConfirm = view.findViewById(R.id.buttonConfirm)
        buttonCancel = view.findViewById(R.id.buttonCancel)
        addTimeProgressBar = view.findViewById(R.id.addTimeProgressBar)
        buttonsContainer = view.findViewById(R.id.buttonsContainer)

        frameMain = view.findViewById(R.id.frameMain)
        titlebar = view.findViewById(R.id.titlebar)
        frameRatePicker = view.findViewById(R.id.frameRatePicker)
        // Runs after frameMain is bound.
        clearFrameClickListener()

        view.findViewById<TextView?>(R.id.rateTitleText)?.visibility = View.GONE
        // These views exist only in some layouts, so both are looked up as nullable and hidden if
        // found.
        view.findViewById<LoadingButton?>(R.id.confirmButton)?.visibility = View.GONE

        // Rate picker
        if (arguments?.getBoolean("BUNDLE_IS_APP_USING_V3_RATEPICKER") == false) {
            // Add the RP2 widget to the layout
            val ratePickerView = RatePickerView(view.context)
            ratePickerView.setLogLevel(LogLevel.VERBOSE)
            // The legacy picker is built in code with verbose logging and added to
            // frameRatePicker; bindRate and setupListeners later find it as that frame's first
            // child.
            frameRatePicker?.addView(ratePickerView)
        }

        viewModel.session.observe(viewLifecycleOwner, Observer<Session?> {
            it?.let {
                // removeObservers drops every observer on the session tied to the view lifecycle,
                // so this check runs on the first non-null session only.
                viewModel.session.removeObservers(viewLifecycleOwner)
                // A zone without extensions closes the panel with the zone-closed banner before
                // any rate is requested.
                if (!it.zone.settings.extensionsEnabled) {
                    showErrorSnackbar()
                    hideAddTimeFragment()
                } else {
                    arguments?.let { arg ->
                        val sessionId = arg.getLong("KEY_SESSION_ID")
                        loadPickerRate(sessionId)
                        // The duration and fee observers are attached with the fragment as owner,
                        // and their target views are looked up on each update.
                        viewModel.duration.reObserve(this, durationObserver)
                        viewModel.parkingFee.reObserve(this, feeObserver)
                        // Observing again delivers the session's current value, so setupListeners
                        // runs right after the rate load has been requested.
                        viewModel.session.reObserve(this, Observer<Session?> {
                            // Once: later session emissions do not wire them again.
                            viewModel.session.removeObservers(this)
                            setupListeners()
                        })
                    }
                }
            }
        })
    }
}
