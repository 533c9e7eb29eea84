/*
 * Shows a screen for adding time to an existing session, using either a V3 rate picker hosted in a
 * fragment or a legacy RatePickerView, chosen by a boolean argument that each step reads again.
 * The no-view onAttach injects dependencies and gives the view model the session id. The view
 * onAttach binds the views and waits for the session, then loads the rate; a successful result
 * flows through rateObserver into bindRate, which builds the pickers. Picker selections push a
 * duration and fee into viewModel, which durationObserver and feeObserver render. Confirming loads
 * a quote and opens payment confirmation, then listens on the shared ConfirmPaymentViewModel,
 * which either closes this screen or reloads the rate after an expired quote.
 */
package bridalin

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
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
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.lifecycle.Observer
import app.session.ui.addDisposable
import app.session.ui.clicksThrottled
import com.bluelinelabs.conductor.Controller
import payment.session.ConfirmPaymentViewModel
import payment.session.ConfirmPaymentViewModel.PaymentResult
import payment.session.ConfirmPaymentViewModel.PaymentScreen
import di.Injector
import io.parking.core.R
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.quote.Quote
import io.parking.core.data.quote.QuoteService.QuoteErrorType
import io.parking.core.data.quote.isWalletOnly
import io.parking.core.data.rate.Rate
import io.parking.core.data.reObserve
import io.parking.core.ui.widgets.AlphaButton
import io.parking.core.ui.widgets.LoadingButton
import io.parking.core.ui.widgets.picker.shortcut.ShortcutPicker
import java.util.ArrayList
import javax.inject.Inject
import messages.UiMessage
import navigation.MainNavigationEventHandler
import org.threeten.bp.Duration
import base.PaymentBaseController
import analytics.Analytics
import picker.PillPicker
import ratepicker.convert
import ratepicker.toPickerShortcut
import ratepicker.RatePickerV3Fragment
import ratepicker.Increment
import ratepicker.LogLevel
import ratepicker.PickerItem
import ratepicker.RatePickerView
import ratepicker.RateState
import ratesource.RateSource
import fees.RateFeeCalculator
import util.formatCurrency

/**
 * Every later step reads the session id and picker flag back through args. A controller built from
 * a Bundle without these keys gets false and 0, because those are the Bundle defaults.
 */
class ExtendSessionController : PaymentBaseController {
    companion object {
        /**
         * Returned by screenName for the base controller.
         */
        private const val SCREEN_NAME = "add_time"
        /**
         * Bundle key for the session id, read by onAttach(), loadPickerRate and the quote-expired
         * path.
         */
        private const val SESSION_ID = "sessionId"
        /**
         * Bundle key for the picker flag. It decides the layout, whether a legacy picker is added,
         * which rate is loaded and how bindRate builds the picker.
         */
        private const val BUNDLE_IS_APP_USING_V3_RATEPICKER = "BUNDLE_IS_APP_USING_V3_RATEPICKER"

        /**
         * The parent becomes targetController. It is told through onDismiss when it implements
         * DismissListener; any other parent is not told.
         */
        fun <T> newInstance(
            sessionId: Long,
            parentController: T,
            isAppUsingV3RatePicker: Boolean
        ): ExtendSessionController where T : Controller {
            val args = Bundle().apply {
                putLong(SESSION_ID, sessionId)
                putBoolean(BUNDLE_IS_APP_USING_V3_RATEPICKER, isAppUsingV3RatePicker)
            }
            return ExtendSessionController(args).apply {
                targetController = parentController
            }
        }
    }

    /**
     * Called on the target controller when this screen closes itself because the time cannot be
     * extended: extensions are disabled for the zone, the rate is closed, or the rate request
     * failed with a 4xx code. Cancel and a successful payment close without calling it.
     */
    interface DismissListener {
        fun onDismiss()
    }

    constructor(args: Bundle) : super(args)

    /**
     * All injected fields are filled by Injector.inject in onAttach(), so none of them may be read
     * before that call.
     */
    @Inject
    lateinit var mainNavigationEventHandler: MainNavigationEventHandler

    @Inject
    lateinit var viewModel: RateViewModel

    @Inject
    lateinit var analyticsTracker: Analytics

    @Inject
    lateinit var confirmPaymentSharedViewModel: ConfirmPaymentViewModel

    @Inject
    lateinit var preferences: SharedPreferences

    /**
     * These views are assigned in onAttach(view). setLoadingVisibility and the observers
     * dereference them, so those must not run before the view is attached.
     */
    lateinit var buttonConfirm: Button
    lateinit var buttonCancel: Button
    lateinit var addTimeProgressBar: ProgressBar
    lateinit var titlebar: LinearLayout
    lateinit var buttonsContainer: LinearLayout

    /**
     * In the legacy mode it holds the RatePickerView as its first child. It may be null if the
     * layout lacks the container, so every use is a safe call.
     */
    private var rateContainer: FrameLayout? = null

    override val screenName: String get() {
        return SCREEN_NAME
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        close()
    }

    /**
     * The V3 and legacy layouts share the view ids used below. Ids found with a nullable type may
     * be missing from one of them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val layout = if (args.getBoolean(BUNDLE_IS_APP_USING_V3_RATEPICKER)) {
            R.layout.widget_extend_session_v3
        } else {
            R.layout.widget_extend_session
        }
        return inflater.inflate(layout, container, false)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Drops any click listener on rate_content so that taps on the rate area do nothing here.
        clearRateClickListener(view)
        // The payment method views are hidden on this screen. The safe calls make a layout without
        // them a no-op.
        view.findViewById<TextView?>(R.id.extend_session_payment_method)?.visibility = View.GONE
        view.findViewById<LoadingButton?>(R.id.extend_session_payment_method_btn)?.visibility = View.GONE

        buttonConfirm = view.findViewById(R.id.extend_session_confirm_btn)
        buttonCancel = view.findViewById(R.id.extend_session_cancel_btn)
        addTimeProgressBar = view.findViewById(R.id.add_time_progress_bar)
        rateContainer = view.findViewById(R.id.extend_session_rate_container)
        titlebar = view.findViewById(R.id.title_bar)
        buttonsContainer = view.findViewById(R.id.buttons_container)

        // The legacy picker is added in code as the first child of the rate container.
        // setupRatePicker and bindRate find it again as that first child, so nothing may be added
        // before it. The view is kept while the checkout is shown over this screen, so it is added
        // only when the container has none yet.
        if (!args.getBoolean(BUNDLE_IS_APP_USING_V3_RATEPICKER) && rateContainer?.childCount == 0) {
            val ratePicker = RatePickerView(view.context).apply {
                setLogLevel(LogLevel.VERBOSE)
            }
            rateContainer?.addView(ratePicker)
        }

        // The legacy rate source is always observed, whatever the flag; only its details are
        // passed on to the view model.
        viewModel.loadLegacyRateSource().reObserve(this, rateSourceObserver)
        viewModel.session.observe(this) { session ->
            if (session != null && !session.zone.settings.extensionsEnabled) {
                (targetController as? DismissListener)?.onDismiss()
                close()
            } else if (session != null) {
                // Removes this observer before adding the next ones, so the rate load and the
                // duration and fee subscriptions start once even if the session emits again.
                viewModel.session.removeObservers(this)
                loadPickerRate()
                viewModel.duration.reObserve(this, durationObserver)
                viewModel.parkingFee.reObserve(this, feeObserver)
                // The picker and buttons are wired once; the observer removes itself, so later
                // session emissions do not wire them again.
                viewModel.session.reObserve(this) {
                    viewModel.session.removeObservers(this)
                    setupRatePicker()
                }
            }
        }
    }


    override fun onAttach() {
        super.onAttach()
        // Injection must happen before setSessionId, because viewModel is a lateinit property.
        Injector.inject(this)
        viewModel.setSessionId(args.getLong(SESSION_ID))
    }

    /**
     * Only onSelectionComplete changes state in the legacy listener. onIncrementSelected shows an
     * error message, and the other callbacks only print or do nothing.
     */
    private fun setupRatePicker() {
        if (!args.getBoolean(BUNDLE_IS_APP_USING_V3_RATEPICKER)) {
            (rateContainer?.children?.firstOrNull() as? RatePickerView)?.setListener(object : RatePickerView.Listener {
                override fun onShortcutSelected(shortcut: PickerItem.Shortcut) {
                    println("We hit a shortcut: $shortcut")
                }

                override fun onIncrementSelected(increment: Increment) {
                    // When the controller has no resources, the message falls back to empty text.
                    showMessage(UiMessage.fromText(resources?.getString(R.string.qp_rate_picker_error) ?: ""))
                }

                override fun onMinimumIncrementSelected(increment: Increment) {
                    println("We hit our min: $increment")
                }

                // Passes the chosen increment's minutes and fees to the view model and logs the
                // change.
                override fun onSelectionComplete(increment: Increment) {
                    viewModel.setDuration(increment.minutes)
                    viewModel.setParkingFee(increment.fees)
                    analytics.logEvent("extend_session_picker_change")
                }

                override fun onClear() {

                }
            })
        }
        // Both buttons use throttled click streams held in disposables, so quick repeated taps are
        // dropped. The subscriptions end with the base controller's disposables.
        disposables.addDisposable(buttonCancel.clicksThrottled().subscribe {
            close()
        })
        disposables.addDisposable(buttonConfirm.clicksThrottled().subscribe {
            onConfirmed()
        })
    }

    /**
     * Each tap logs the attempt and observes a new quote load. LOADING swaps the confirm button
     * for the progress bar, SUCCESS and ERROR swap them back, and ERROR also shows a mapped error
     * message.
     */
    private fun onConfirmed() {
        analytics.logEvent("extend_session_pay")
        viewModel.loadQuote().observe(this) { resource ->
            when (resource?.status) {
                Status.SUCCESS -> {
                    resource.data?.let { quote: Quote ->
                        analytics.logEvent("extend_session_confirm")
                        // The screen is set before the result is observed, so
                        // confirmPaymentStatusObserver accepts only results meant for this screen.
                        confirmPaymentSharedViewModel.screen = PaymentScreen.ADD_TIME_SCREEN
                        confirmPaymentSharedViewModel.paymentResult
                            .reObserve(this, confirmPaymentStatusObserver)

                        // Missing session details fall back to zone id 0 and empty strings. The
                        // confirmation plate prefers the space number over the vehicle's licence
                        // plate.
                        mainNavigationEventHandler.showConfirmPayment(
                            router = router!!,
                            quoteId = quote.id,
                            sessionId = viewModel.sessionId.value,
                            zoneId = viewModel.session.value?.zone?.id ?: 0,
                            zoneName = viewModel.session.value?.zone?.name ?: "",
                            zoneNumber = viewModel.session.value?.zone?.number ?: "",
                            licensePlateForConfirmation = viewModel.session.value?.space?.number
                                ?: viewModel.session.value?.vehicle
                                    ?.licensePlateNumber ?: "",
                            displayName = viewModel.getDisplayName(activity as Context),
                            isWalletOnly = quote.isWalletOnly()
                        )
                    }

                    // Runs after a successful load even when the quote data is null, so the button
                    // always comes back.
                    addTimeProgressBar.visibility = View.INVISIBLE
                    buttonConfirm.visibility = View.VISIBLE
                }
                Status.LOADING -> {
                    buttonConfirm.visibility = View.INVISIBLE
                    addTimeProgressBar.visibility = View.VISIBLE
                }
                Status.ERROR -> {
                    addTimeProgressBar.visibility = View.INVISIBLE
                    buttonConfirm.visibility = View.VISIBLE
                    analytics.logEvent("extend_session_pay_error")
                    // An error with no message resets the buttons but shows nothing.
                    resource.message?.let {
                        showQuoteError(it)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Ignores null results and results for other payment screens, leaving those uncleared. SUCCESS
     * closes this screen. QUOTE_EXPIRED resets the session id, covers the content with the loading
     * overlay and reloads the rate. Every handled result is then cleared, so it is not handled a
     * second time.
     */
    private val confirmPaymentStatusObserver = Observer<PaymentResult?> {
        if (it == null || confirmPaymentSharedViewModel.screen != PaymentScreen.ADD_TIME_SCREEN) {
            return@Observer
        }
        when (it) {
            PaymentResult.SUCCESS -> {
                close()
            }

            PaymentResult.QUOTE_EXPIRED -> {
                // Prefers the shared view model's session id and falls back to the id this
                // controller was created with.
                viewModel.setSessionId(confirmPaymentSharedViewModel.sessionId.value ?: args.getLong(SESSION_ID))
                setLoadingVisibility(
                    isLoading = true,
                    titlebarAndButtonsContainerVisibility = View.INVISIBLE,
                    quoteContainerVisibility = View.GONE
                )
                loadPickerRate()
            }

            else -> {}
        }
        confirmPaymentSharedViewModel.clearPaymentResult()
    }
    /**
     * The value is in minutes. A duration of 1440 (one day) or more shows the plain add-time
     * label, formatted with an empty argument and trimmed. A shorter one, such as 90, shows
     * RateFeeCalculator.duration. The price text becomes null, and so empty, until a rate has
     * loaded.
     */
    private val durationObserver = Observer<Long> {
        view?.let { view ->
            view.findViewById<TextView>(R.id.add_time)
                ?.run {
                    text = if (it >= Duration.ofDays(1).toMinutes()) {
                        activity?.getString(R.string.qp_add_time, "")?.trim()
                    } else {
                        RateFeeCalculator.duration(activity as Context, it)
                    }
                }
            view.findViewById<TextView>(R.id.total_time_price)
                ?.run {
                    text = viewModel.rate.value?.data?.let { rate ->
                        RateFeeCalculator.format(
                            activity as Context,
                            it,
                            rate.createdAt,
                            rate.timezone
                        ).first
                    }
                }

            if (!args.getBoolean(BUNDLE_IS_APP_USING_V3_RATEPICKER)) {
                // Only the legacy layout keeps the shortcut pills in step with the chosen
                // duration.
                view.findViewById<ShortcutPicker?>(R.id.shortcut_picker)?.setDuration(it)
            }
        }
    }


    /**
     * Labels the confirm button with the fee formatted in the rate's currency. With no loaded rate
     * or no currency the text is set to null, so the button shows no label.
     */
    private val feeObserver = Observer<Float> {
        buttonConfirm.text = viewModel.rate.value?.data?.currency?.let { currencyCode ->
            resources?.getString(
                R.string.pay_total,
                it.formatCurrency(currencyCode, activity as Context)
            )
        }
    }

    /**
     * SUCCESS with data stores the rate and binds it; SUCCESS without data does nothing. For
     * errors, a 4xx code such as 404 dismisses and closes. Any other error, such as a 500 or a
     * missing code, hides the content, shows quote_layout and arms the close button, which
     * retries.
     */
    private val rateObserver = Observer<Resource<Rate>> { resource ->
        when (resource.status) {
            Status.SUCCESS -> {
                resource.data?.let { rate ->
                    viewModel.setRate(resource)
                    bindRate(rate)
                }
            }
            Status.ERROR -> {
                val code = resource.error?.code

                if (code != null && code in 400..499) {
                    (targetController as? DismissListener)?.onDismiss()
                    close()
                    return@Observer
                }

                // isLoading defaults to false here, so the overlay fades out for the error state.
                setLoadingVisibility(
                    titlebarAndButtonsContainerVisibility = View.INVISIBLE,
                    quoteContainerVisibility = View.VISIBLE
                )
                bindCloseButton()
            }

            else -> {
            }
        }
    }

    /**
     * Only a successful rate source is used; loading and error states leave the view model
     * unchanged.
     */
    private val rateSourceObserver = Observer<Resource<RateSource>> {
        when (it.status) {
            Status.SUCCESS -> {
                viewModel.setRateSourceDetails(it.data?.details)
            }

            else -> {
            }
        }
    }

    private fun clearRateClickListener(view: View) {
        (view.findViewById<FrameLayout>(R.id.rate_content)).apply {
            setOnClickListener(null)
        }
    }

    /**
     * Maps a server error type string to its display message. Strings not listed show nothing.
     */
    private fun showQuoteError(message: String) =
        when (message) {
            QuoteErrorType.INVALID_SESSION.errorType -> {
                showError(QuoteErrorType.INVALID_SESSION.errorString)
            }
            QuoteErrorType.INVALID_VEHICLE.errorType -> {
                showError(QuoteErrorType.INVALID_VEHICLE.errorString)
            }
            QuoteErrorType.BAD_REQUEST.errorType -> {
                showError(QuoteErrorType.BAD_REQUEST.errorString)
            }
            QuoteErrorType.ZONE_CLOSED.errorType -> {
                showError(QuoteErrorType.ZONE_CLOSED.errorString)
            }
            QuoteErrorType.SESSION_NOT_FOUND.errorType -> {
                showError(QuoteErrorType.SESSION_NOT_FOUND.errorString)
            }
            QuoteErrorType.ZONE_NOT_VEHICLE_BASED.errorType -> {
                showError(QuoteErrorType.ZONE_NOT_VEHICLE_BASED.errorString)
            }
            QuoteErrorType.VALIDATION_NOT_ENABLED.errorType -> {
                showError(QuoteErrorType.VALIDATION_NOT_ENABLED.errorString)
            }
            QuoteErrorType.VALIDATION_CODE_REUSE.errorType -> {
                showError(QuoteErrorType.VALIDATION_CODE_REUSE.errorString)
            }
            QuoteErrorType.NOT_FOUND.errorType -> {
                showError(QuoteErrorType.NOT_FOUND.errorString)
            }
            QuoteErrorType.INVALID_VALIDATION_CODE.errorType -> {
                showError(QuoteErrorType.INVALID_VALIDATION_CODE.errorString)
            }
            QuoteErrorType.USER_VALIDATION_CODE_REUSE.errorType -> {
                showError(QuoteErrorType.USER_VALIDATION_CODE_REUSE.errorString)
            }
            QuoteErrorType.ARGUMENT_MISSING.errorType -> {
                showError(QuoteErrorType.ARGUMENT_MISSING.errorString)
            }
            QuoteErrorType.REQUEST_TIMED_OUT.errorType -> {
                showError(QuoteErrorType.REQUEST_TIMED_OUT.errorString)
            }
            else -> {}
        }

    /**
     * A closed rate dismisses and closes before anything is built. In the V3 mode the fragment
     * replaces all of the legacy setup below.
     */
    private fun bindRate(rate: Rate) {
        if (!rate.isOpen) {
            (targetController as? DismissListener)?.onDismiss()
            close()
            return
        }

        if (args.getBoolean(BUNDLE_IS_APP_USING_V3_RATEPICKER)) {
            showRatePickerV3(rate)
            return
        }

        view?.findViewById<ShortcutPicker?>(R.id.shortcut_picker)?.apply {
            setShortcuts(
                rate.shortcuts,
                viewModel.session.value?.zone?.settings?.isCommercial ?: false
            )
            setListener(object : PillPicker.Listener<Rate.Shortcut> {
                override fun onSelectionCleared() {
                }

                override fun onItemSelected(item: Rate.Shortcut) {
                    analytics.logEvent(
                        "extend_session_shortcut_pill",
                        bundleOf(
                            "shortcut_description" to item.description,
                            "shortcut_label" to item.label,
                            "shortcut_name" to item.name,
                            "shortcut_duration" to item.duration
                        )
                    )
                    viewModel.selectShortcut(item)
                    // The pill choice is mirrored into the legacy picker only when that picker is
                    // shown, that is when the rate is not shortcuts-only.
                    if (!rate.isShortcutsOnly) {
                        (view?.findViewById<FrameLayout?>(R.id.extend_session_rate_container)?.children?.firstOrNull() as? RatePickerView)
                            ?.selectShortcut(item.toPickerShortcut())
                    }
                }
            })
        }

        // A shortcuts-only rate hides the picker and selects the first shortcut. rate.shortcuts
        // must be non-null and non-empty here, or the lookup throws.
        if (rate.isShortcutsOnly) {
            rateContainer?.visibility = View.GONE
            view?.findViewById<ShortcutPicker?>(R.id.shortcut_picker)?.setSelectedIndex(0)
            viewModel.selectShortcut(rate.shortcuts!![0])
            setLoadingVisibility(
                titlebarAndButtonsContainerVisibility = View.VISIBLE,
                quoteContainerVisibility = View.GONE
            )
        } else {
            // Any exception from converting or applying the rate state shows a loading error and
            // closes the screen.
            try {
                (rateContainer?.children?.firstOrNull() as? RatePickerView)
                    ?.setRateState(
                        RateState(
                            rate.convert(),
                            null
                        )
                    )

                // Restores full opacity and visibility, so a rebind after an error shows the
                // picker again.
                rateContainer?.visibility = View.VISIBLE
                rateContainer?.alpha = 1F
                setLoadingVisibility(
                    titlebarAndButtonsContainerVisibility = View.VISIBLE,
                    quoteContainerVisibility = View.GONE
                )
                viewModel.loadQuote()
            } catch (e: Exception) {
                showError(R.string.qp_error_loading_rates)
                close()
            }
        }
    }

    /**
     * rate.increments must be present. The durations passed to the fragment are the increments'
     * own values. Shortcuts are passed only when the list is an ArrayList; otherwise null is
     * passed.
     */
    private fun showRatePickerV3(rate: Rate) {
        val increments = rate.increments!!.rates
        val durationArray: LongArray = increments.map { it.increment }.toLongArray()
        // The fragment replaces whatever is in fab_container under a fixed tag, so rebinding after
        // a retry swaps the old picker out rather than stacking a new one.
        val rateFragment = RatePickerV3Fragment.newInstance(
            durationArray,
            rate.shortcuts as? ArrayList<Rate.Shortcut>,
            viewModel.session.value?.zone?.settings?.isCommercial ?: false
        )
        (activity as? AppCompatActivity)?.supportFragmentManager?.let { fragmentManager ->
            view?.findViewById<ViewGroup>(R.id.fab_container)?.let { fragmentContainer ->
                fragmentManager.beginTransaction()
                    .replace(fragmentContainer.id, rateFragment, "RATE_PICKER_V3_FRAGMENT")
                    .commit()
            }
        }

        setLoadingVisibility(
            titlebarAndButtonsContainerVisibility = View.VISIBLE,
            quoteContainerVisibility = View.GONE
        )

        // A selected duration is matched by exact increment value: selecting 60 finds the
        // increment of 60 and pushes its duration and parking fee. A null value or one with no
        // matching increment is ignored.
        rateFragment.selectedDuration.observe(this) { durationSelected ->
            if (durationSelected == null) return@observe
            val selectedRate = increments.firstOrNull { it.increment == durationSelected } ?: return@observe
            viewModel.setDuration(selectedRate.increment)
            viewModel.setParkingFee(selectedRate.fees.parkingFee)
        }

    }

    /**
     * Used only in the rate error state. The button retries loading instead of leaving the screen.
     */
    private fun bindCloseButton() {
        view?.let { view ->
            view.findViewById<AlphaButton?>(R.id.add_time_close_btn)?.setOnClickListener {
                onCloseClicked()
            }
        }
    }

    /** Loads the session's rate from the engine of the picker in use (V3 or legacy). */
    private fun loadPickerRate() {
        if (args.getBoolean(BUNDLE_IS_APP_USING_V3_RATEPICKER)) {
            viewModel.loadRate(args.getLong(SESSION_ID)).reObserve(this, rateObserver)
        } else {
            viewModel.loadLegacyRate(args.getLong(SESSION_ID)).reObserve(this, rateObserver)
        }
    }

    /**
     * Covers the screen with the loading overlay and reloads the rate. The overlay fades out again
     * when rateObserver binds the new rate, or shows the error state again if the load fails.
     */
    private fun onCloseClicked() {
        setLoadingVisibility(
            isLoading = true,
            titlebarAndButtonsContainerVisibility = View.INVISIBLE,
            quoteContainerVisibility = View.GONE
        )
        loadPickerRate()
    }

    /**
     * isLoading defaults to false, so most callers fade the overlay out. The title bar, buttons
     * and main content share one visibility. quote_layout is made visible only for the rate error
     * case.
     */
    private fun setLoadingVisibility(
        isLoading: Boolean = false,
        titlebarAndButtonsContainerVisibility: Int,
        quoteContainerVisibility: Int
    ) {

        animateOverlayAlpha(if (isLoading) 1F else 0F)

        titlebar.visibility = titlebarAndButtonsContainerVisibility
        buttonsContainer.visibility = titlebarAndButtonsContainerVisibility
        view?.findViewById<ConstraintLayout>(R.id.extend_session_content)?.visibility =
            titlebarAndButtonsContainerVisibility
        view?.findViewById<ConstraintLayout>(R.id.quote_layout)?.visibility =
            quoteContainerVisibility
    }

    /**
     * Fades the overlay over 250 ms. Without a view or an overlay view it does nothing.
     */
    private fun animateOverlayAlpha(alpha: Float) {
        view?.findViewById<View>(R.id.overlay)
            ?.animate()
            ?.alpha(alpha)
            ?.setInterpolator(AccelerateDecelerateInterpolator())
            ?.setDuration(250)
            ?.start()
    }
}
