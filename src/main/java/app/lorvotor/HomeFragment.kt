/*
 * Drives a home screen of parking sessions. Each HomeViewModel view state is turned into two lists
 * of SessionModel rows: one for this fragment's RecyclerView adapter, and one for a bottom-sheet
 * child fragment, handed over through the activity-scoped NewSessionViewModel. Row clicks come
 * back as Event values on a PublishSubject and are routed to activities, dialogs or view-model
 * calls. State changes also schedule WorkManager expiry reminders and stored long-session
 * notifications, open the payment screen when a quote arrives, and report resolutions as
 * snackbars. Payment results come back through ConfirmPaymentViewModel and are acted on only when
 * this screen started the payment.
 */
package app.lorvotor

import bridalin.AddTimeFragment
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Bundle
import android.text.SpannableString
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import base.BaseFragment
import com.google.android.material.appbar.MaterialToolbar
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import config.LongSessionWarning
import payment.session.ConfirmPaymentViewModel
import app.ui.binding.CarouselRefreshBinding
import app.session.ui.addDisposable
import app.session.ui.applyColorSpan
import app.session.ui.isSessionActive
import app.session.ui.setScrollFlagsEnabled
import extensions.showShadow
import app.session.ui.createQrBitmap
import flows.PermissionRequest
import flows.startEligibleUserFlow
import flows.startEvChargingFlow
import flows.startGatedParkingFlow
import io.parking.core.data.Status
import io.parking.core.data.api.AuthorizationEventProvider
import io.parking.core.data.distinct
import io.parking.core.data.quote.QuoteService
import io.parking.core.data.reObserve
import io.parking.core.data.session.Session
import io.parking.core.data.session.SessionRepository
import io.parking.core.data.session.SessionService
import io.parking.core.data.session.notifications.ActiveSessionCoroutineWorker
import io.parking.core.data.session.notifications.SessionNotification
import io.parking.core.ui.activities.controller.ControllerActivity
import io.parking.core.ui.activities.controller.ControllerActivity.Companion.Controller
import io.parking.core.ui.scenes.pager.PagerActivity
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.util.NoSuchElementException
import kotlinx.coroutines.launch
import org.threeten.bp.Duration
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import app.notifications.pager.PagerNotificationHolder
import payment.PaymentMethod
import retry.retryRequest
import review.AppReviewDialogFragment
import settings.Preferences
import settings.SettingsRepository
import storage.SharedPreferencesHelper
import clock.AppClock
import util.DialogBuilder
import util.SessionNotificationHelper
import formatting.currentLanguage
import javax.inject.Inject
import navigation.MainNavigationEventHandler
import util.runAfterConfirmation

/**
 * Holds two kinds of state. Injected view models and repositories outlive the view. The binding,
 * adapter and recyclerView exist only between onCreateView/onViewCreated and onDestroyView.
 * LiveData observers registered in onCreate use the fragment as owner, so they deliver only once
 * it is started, which comes after onViewCreated. By then the adapter and binding that
 * rebuildCarousels and onSessionStateChanged use already exist.
 */
class HomeFragment : BaseFragment() {

    @Inject lateinit var viewModel: HomeViewModel
    @Inject lateinit var confirmPaymentSharedViewModel: ConfirmPaymentViewModel
    @Inject lateinit var sharedPreferences: SharedPreferences
    @Inject lateinit var preferences: Preferences
    @Inject lateinit var sessionRepository: SessionRepository
    lateinit var settingsRepoAlt: SettingsRepository
    @Inject lateinit var authorizationEventProvider: AuthorizationEventProvider
    @Inject lateinit var settingsRepo: SettingsRepository
    @Inject lateinit var mainNavigationEventHandler: MainNavigationEventHandler

    /**
     * Returned by getScreenName; nothing in this class assigns it after construction.
     */
    private var screenTag = "parking_session_active_details"

    /**
     * Receives the current time from clockObserver on each tick of viewModel.clockTicks. It is
     * passed into every SessionModel, so all rows share one time source.
     */
    private val clockSubject: PublishSubject<OffsetDateTime> = PublishSubject.create()

    /**
     * The one channel through which rows report user actions. Each row gets this same subject in
     * its SessionModel, and the subscription made in onCreate switches on Event.type.
     */
    private val clicksFromCarousels: PublishSubject<Event> = PublishSubject.create()

    /**
     * Emits the state's isLorvoTorLoading on every rebuild, and false when saving or deleting a
     * saved quick park fails. Only the current, recent and saved quick park rows are given this
     * subject.
     */
    private val savedSessionLoadingSubject: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * Fed from onSessionStateChanged whenever the state carries a user, then filtered with
     * distinct in onCreate before the eligible-user flow starts.
     */
    private val userEligibleSubject: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * Built in setupCarousels from flags read in onViewCreated; rebuildCarousels replaces its
     * items on every rebuild.
     */
    private lateinit var adapter: LorvoTorAdapter
    lateinit var recyclerView: RecyclerView
    /**
     * Obtained from the host activity's ViewModelProvider, so any fragment of that activity asking
     * for NewSessionViewModel gets this instance. Requests arrive from it (new session, EV, gated,
     * refresh), and rows, loading, wallet info and token go out to it.
     */
    private lateinit var newSessionSharedViewModel: NewSessionViewModel
    /**
     * Recreated on each observeActiveSessions call before being handed to reObserve.
     */
    private lateinit var activeSessionObserver: Observer<Session?>
    /**
     * Authorization event subscription. observeActiveSessions disposes the previous one before
     * subscribing again, so at most one stays live.
     */
    private var subscription: Disposable? = null
    /**
     * Child fragment placed into the new session container by setupBottomSheet.
     */
    private lateinit var newSessionBottomSheetFragment: LorvoTorFragment

    // References to the android views
    private var _binding: CarouselRefreshBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null then.
     */
    private val binding: CarouselRefreshBinding
        get() = _binding!!

    var permissionRequest: PermissionRequest? = null

    /**
     * Copied from settings in onViewCreated before setupCarousels and setupBottomSheet pass it to
     * the adapter and the child fragment.
     */
    private var savedSessionsEnabled = false
    /**
     * Set in onViewCreated and again on each resume. It reaches rows only through
     * SessionModel.evChargingEnabled, so a changed value shows on the next rebuild.
     */
    private var evChargingEnabled = false
    /**
     * Comma-separated list, as split in rebuildCarousels, where null is treated as an empty
     * string.
     */
    private var zoneNumbers: String? = null
    /**
     * Derived from the configured carousel mode through PaymentMethod and passed to the adapter
     * constructor.
     */
    private var carouselEnabled = false

    /**
     * Pushes the current time to the carousels on every clock tick
     */
    private val clockObserver = Observer<Long> { clockSubject.onNext(AppClock.now()) }

    /**
     * Handles all the session state changes of [viewModel]
     */
    private val sessionStateObserver = Observer<HomeViewModel.ViewState?> { onSessionStateChanged(it) }

    /**
     * Forwards ConfirmPaymentViewModel results to onPaymentResult; registered in onCreate with the
     * fragment as owner.
     */
    private val paymentResultObserver = Observer<ConfirmPaymentViewModel.PaymentResult?> { onPaymentResult(it) }

    /**
     * The data type depends on type. It is a Long session id for SESSION_DETAIL_REQ and ADD_TIME,
     * and a Pair of session id and platform session id for OPEN_SESSION_DETAIL_REQ. It is a
     * Session for SAVE_QUICK_PARK, ADD_PARKING and ADD_EV_CHARGING, a saved quick park response
     * for QUICK_PARK, and a String id for DELETE_QUICK_PARK. The remaining types ignore data.
     */
    data class Event(val type: EventType, val data: Any?) {
        enum class EventType {
            ADD_TIME,
            SESSION_DETAIL_REQ,
            OPEN_SESSION_DETAIL_REQ,
            QUICK_PARK,
            SESSION_EXPIRED,
            REMOVE_INFORMATION_TILE,
            VIEW_PARKING_HISTORY,
            SAVE_QUICK_PARK,
            DELETE_QUICK_PARK,
            VIEW_QR_CODE,
            REFRESH_SESSION,
            ADD_PARKING,
            ADD_EV_CHARGING,
            DISMISS_LONG_OPEN_SESSION_WARNING,
            DISMISS_REQUIRES_PARKING_WARNING
        }
    }

    /**
     * One row. text is its header, null for none, and type is the number handed to the adapter for
     * the row. session holds the sessions shown, and the subjects let the row report clicks and
     * read time. Warning rows carry warningMessage and warningType instead of sessions, and
     * placeholder rows carry neither sessions nor a view model.
     */
    data class SessionModel(
        val text: String? = null,
        val type: Int? = null,
        val viewModel: HomeViewModel?,
        val session: List<Session>?,
        val clicksFromCarousels: PublishSubject<Event>,
        val clockSubject: PublishSubject<OffsetDateTime>,
        val savedSessionLoadingSubject: PublishSubject<Boolean>? = null,
        val savedSessions: List<SessionService.QPSavedSessionResponse>? = null,
        val warningMessage: String? = null,
        val warningType: WarningType? = null,
        val evChargingEnabled: Boolean = false
    ) {
        /**
         * Set only on the long session tile and the requires-parking tile that rebuildCarousels
         * builds.
         */
        enum class WarningType {
            LONG_SESSION,
            REQUIRES_PARKING
        }
    }

    /**
     * Registers data observers once per fragment instance rather than per view, so they survive
     * view recreation. initialize runs before any stream is observed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.initialize()

        // All datastreams
        viewModel.clockTicks.reObserve(this, clockObserver)

        // Handles all the other session related user processes
        viewModel.sessionState.reObserve(this, sessionStateObserver)

        // Payment results from any screen arrive here; onPaymentResult filters them by the screen
        // recorded in the shared view model.
        confirmPaymentSharedViewModel.paymentResult.observe(this, paymentResultObserver)

        // Handle shared view model
        newSessionSharedViewModel = activity?.let {
            // Throws when the fragment is not attached, since the shared view model has to come
            // from the host activity's store.
            ViewModelProvider(it).get(NewSessionViewModel::class.java)
        } ?: throw Exception("Invalid Activity")

        // Routes every Event emitted by rows. The disposable is kept in the base class's
        // disposables alongside the eligibility subscription below.
        disposables.addDisposable(clicksFromCarousels.subscribe { event ->
            when (event.type) {
                // data must be a Long session id, because the non-null cast throws otherwise. The
                // details open as a closed session, with the V3 rate picker preference passed
                // along.
                Event.EventType.SESSION_DETAIL_REQ -> {
                    startActivity(
                        Intent(activity, ControllerActivity::class.java)
                            .putExtra("CONTROLLER_KEY", Controller.SESSION_DETAIL_CONTROLLER)
                            .putExtra("BUNDLE_SESSION_ID", event.data as Long)
                            .putExtra("BUNDLE_IS_OPEN_SESSION", false)
                            .putExtra("BUNDLE_IS_APP_USING_V3_RATEPICKER", preferences.isUsingV3RatePicker)
                    )
                }
                // data is a Pair of session id and platform session id; either half, or the whole
                // pair, may be null and is passed on as such.
                Event.EventType.OPEN_SESSION_DETAIL_REQ -> {
                    val data = event.data as Pair<*, *>?
                    startActivity(
                        Intent(activity, ControllerActivity::class.java)
                            .putExtra("CONTROLLER_KEY", Controller.SESSION_DETAIL_CONTROLLER)
                            .putExtra("BUNDLE_SESSION_ID", data?.first as Long?)
                            .putExtra("BUNDLE_PLATFORM_SESSION_ID", data?.second as String?)
                            .putExtra("BUNDLE_IS_OPEN_SESSION", true)
                            .putExtra("BUNDLE_IS_APP_USING_V3_RATEPICKER", preferences.isUsingV3RatePicker)
                    )
                }
                // Logs the extend event, then opens the add-time fragment for the session id in
                // data, which must be a Long.
                Event.EventType.ADD_TIME -> {
                    analytics.logEvent("parking_session_active_extend")
                    showAddTimeFragment(event.data as Long)
                }
                // Ignored unless data is a saved quick park response. The quote request runs only
                // after the disclaimer confirmation, whose setting is read from the current state.
                // A quote that comes back as quoteId is turned into the payment screen in
                // onSessionStateChanged.
                Event.EventType.QUICK_PARK -> {
                    val qpSession = event.data as? SessionService.QPSavedSessionResponse
                    if (qpSession != null) {
                        analytics.logEvent("parking_session_lorvotor_park_again")
                        runAfterConfirmation(
                            activity as Context,
                            viewModel.sessionState.value?.settings?.disclaimers?.showOnLorvoTor
                        ) {
                            viewModel.requestLorvoTorQuote(qpSession)
                        }
                    }
                }
                // Only a Session payload is saved; any other payload is dropped without feedback.
                Event.EventType.SAVE_QUICK_PARK -> {
                    (event.data as? Session)?.let { session ->
                        saveLorvoTor(session)
                    }
                }
                Event.EventType.DELETE_QUICK_PARK -> {
                    deleteSavedLorvoTor(event.data as String?)
                }
                // Rebuilds from the current state without a network refresh, so the rows are
                // regrouped by isSessionActive at the current time.
                Event.EventType.SESSION_EXPIRED -> {
                    rebuildCarousels()
                }
                // Hides the information tile persistently before rebuilding. The rebuild then
                // omits the tile row, and shouldShowNewSession no longer returns false for that
                // reason.
                Event.EventType.REMOVE_INFORMATION_TILE -> {
                    SharedPreferencesHelper(sharedPreferences).setInfoTileVisible(false)
                    rebuildCarousels()
                }
                Event.EventType.VIEW_PARKING_HISTORY -> {
                    openParkingHistory()
                }
                Event.EventType.VIEW_QR_CODE -> {
                    showGatedTokenDialog()
                }
                Event.EventType.REFRESH_SESSION -> {
                    viewModel.refresh()
                }
                // Starts session creation with the session's zone preselected. The zone is
                // serialized to JSON with its number replaced by the metadata zone id, or by an
                // empty string when the metadata has no zone.
                Event.EventType.ADD_PARKING -> {
                    (event.data as? Session)?.let { session ->
                        val intent = Intent(activity, ControllerActivity::class.java)
                            .putExtra("CONTROLLER_KEY", Controller.CREATE_SESSION_CONTROLLER)
                        val gson = GsonBuilder().create()
                        startActivity(
                            intent.putExtra(
                                "BUNDLE_SELECTED_ZONE",
                                gson.toJson(session.zone.copy(number = session.metadata?.zone?.id ?: ""))
                            )
                        )
                    }
                }
                // Both dismiss events only record the dismissal on the view model;
                // rebuildCarousels reads the state's dismissal flags when choosing tiles.
                Event.EventType.DISMISS_LONG_OPEN_SESSION_WARNING -> {
                    viewModel.setLongSessionWarningDismissed(true)
                }
                Event.EventType.DISMISS_REQUIRES_PARKING_WARNING -> {
                    viewModel.setRequiresParkingWarningDismissed(true)
                }
                // Opens EV charging station details for the session's zone, passing both its uuid
                // and the whole zone as JSON.
                Event.EventType.ADD_EV_CHARGING -> {
                    (event.data as? Session)?.let { session ->
                        startActivity(
                            Intent(activity, ControllerActivity::class.java)
                                .putExtra("CONTROLLER_KEY", Controller.EV_CHARGING_STATION_DETAILS_CONTROLLER)
                                .putExtra("BUNDLE_ZONE_ID", session.zone.uuid)
                                .putExtra(
                                    "BUNDLE_SELECTED_ZONE",
                                    GsonBuilder().create().toJson(session.zone)
                                )
                        )
                    }
                }
            }
        })

        // RxJava distinct passes each value only the first time it is seen, so at most one true
        // gets through. The eligible-user flow therefore starts at most once per fragment
        // instance, however many states follow.
        disposables.addDisposable(
            userEligibleSubject
                .distinct()
                .forEach { userEligible ->
                    if (userEligible) {
                        startEligibleUserFlow(true)
                    }
                }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = CarouselRefreshBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Detaches the adapter before dropping the binding, so the RecyclerView no longer holds it.
     * binding must not be read again until the next onCreateView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        recyclerView.adapter = null
        _binding = null
    }

    override fun getScreenName(): String {
        return screenTag
    }

    /**
     * Refreshes the state on every resume, picks up a session bought through payment, and
     * recomputes the EV flag with the same rule as onViewCreated.
     */
    override fun onResume() {
        super.onResume()

        viewModel.refresh()

        // Removes its own observers on the first emission, so the id is handled once per resume;
        // loadPurchasedSession then clears the id in the shared view model.
        confirmPaymentSharedViewModel.sessionId.reObserve(this) { sessionId ->
            confirmPaymentSharedViewModel.sessionId.removeObservers(this)
            loadPurchasedSession(sessionId)
        }

        evChargingEnabled = viewModel.settingsRepository.settings.features.isEvChargingEnabled &&
            viewModel.isWalletRequired() && viewModel.isEvChargingSupported()

        viewModel.fetchSessions()
    }

    /**
     * Order matters here. Flags are read first because setupCarousels and setupBottomSheet pass
     * them on, and rebuildCarousels needs the adapter that setupCarousels creates.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        savedSessionsEnabled = viewModel.settingsRepository.settings.features.isSavedSessionsEnabled
        evChargingEnabled = viewModel.settingsRepository.settings.features.isEvChargingEnabled &&
            viewModel.isWalletRequired() && viewModel.isEvChargingSupported()
        zoneNumbers = viewModel.settingsRepository.settings.features.requiredParkingZoneNumbers
        carouselEnabled = PaymentMethod.isCarouselEnabled(viewModel.settingsRepository.settings.features.carouselMode)

        recyclerView = setupCarousels(binding)
        setupBottomSheet()
        // all the datastreams are initialized, now we need to process all the sessions
        rebuildCarousels()

        // False values are ignored. With a pending zone, true turns on the shared loading flag and
        // loads the zone; onSessionStateChanged opens creation once the zone arrives. Otherwise
        // creation opens at once.
        newSessionSharedViewModel.newSessionRequested.observe(viewLifecycleOwner) {
            if (!it) return@observe
            if (viewModel.hasPendingZone()) {
                newSessionSharedViewModel.setLoading(true)
                viewModel.loadPendingZone()
            } else {
                openCreateSession()
            }
        }

        // Any emission opens creation limited to EV zones, whatever its value.
        newSessionSharedViewModel.evSessionRequested.observe(viewLifecycleOwner) {
            openCreateSession(true /* evOnly is true */)
        }

        // A second observer on the same LiveData: it refreshes the state and sets the request flag
        // back to false, and the observer above returns early on false.
        newSessionSharedViewModel.newSessionRequested.observe(viewLifecycleOwner) {
            viewModel.refresh()

            newSessionSharedViewModel.setNewSessionRequested(false)
        }

        // Every emission refreshes, whatever its value.
        newSessionSharedViewModel.refreshRequested.observe(viewLifecycleOwner) {
            viewModel.refresh()
        }

        // True starts the gated parking flow. False opens the gated parking controller, marked as
        // open when the state has open sessions.
        newSessionSharedViewModel.gatedParkingRequested.observe(viewLifecycleOwner) {
            if (it) {
                startGatedParkingFlow()
            } else {
                startActivity(
                    Intent(activity, ControllerActivity::class.java)
                        .putExtra(
                            "BUNDLE_IS_OPEN_SESSION",
                            viewModel.sessionState.value?.openSessions?.isNotEmpty()
                        )
                        .putExtra("CONTROLLER_KEY", Controller.GATED_PARKING_CONTROLLER)
                )
            }
        }

        // When the feature requires the EV charging flow and the value is true, the flow starts
        // instead. In every other case the EV charging controller opens, marked as open when EV
        // sessions exist.
        newSessionSharedViewModel.evChargingRequested.observe(viewLifecycleOwner) {
            if (viewModel.settingsRepository.settings.features.requiresEvChargingFlow && it) {
                startEvChargingFlow()
                return@observe
            }
            startActivity(
                Intent(activity, ControllerActivity::class.java)
                    .putExtra(
                        "BUNDLE_IS_OPEN_SESSION",
                        viewModel.sessionState.value?.evSessions?.isNotEmpty()
                    )
                    .putExtra("CONTROLLER_KEY", Controller.EV_CHARGING_CONTROLLER)
            )
        }

        binding.swipeRefresh.setOnRefreshListener {
            refreshOnSwipe()
        }

        // Consumes pager notifications. Posting null marks the value as handled so it does not
        // fire again, and a non-null value only triggers a refresh launched in the view model's
        // scope.
        PagerNotificationHolder.liveData
            .distinct
            .observe(viewLifecycleOwner) {
                if (it != null) {
                    PagerNotificationHolder.liveData.postValue(null)
                    viewModel.viewModelScope.launch {
                        viewModel.refresh()
                    }
                }
            }

        configureAppBar(binding)
    }

    private fun refreshOnSwipe() {
        viewModel.refresh()
    }

    /**
     * Inflates the menu and colors the title of the item that onToolbarMenuItem handles with a
     * span. Find Parking navigation is added only if the current settings allow it; otherwise
     * onSessionStateChanged retries once settings arrive.
     */
    override fun onCreateOptionsMenu(toolbar: MaterialToolbar) {
        super.onCreateOptionsMenu(toolbar)

        toolbar.inflateMenu(2131558400)
        val spannableTitle = SpannableString(getString(2131821041))
        spannableTitle.applyColorSpan(activity as Context, 2131034170)
        toolbar.menu.findItem(2131230776).title = spannableTitle

        toolbar.setOnMenuItemClickListener {
            return@setOnMenuItemClickListener this.onToolbarMenuItem(it)
        }
        configureToolbarNavigation(toolbar)
    }

    /**
     * Responsible for setting up bottomsheet
     */
    private fun setupBottomSheet() {
        // 82 percent of the whole display height from system resources, not of this window. For
        // example, a 2400 px display gives 1968 px.
        val desiredHeightPixels = (Resources.getSystem().displayMetrics.heightPixels * 0.82).toInt()

        binding.newSessionContainer.layoutParams?.height = desiredHeightPixels

        // Built with savedSessionsEnabled, so that flag has to be read before this runs.
        newSessionBottomSheetFragment = LorvoTorFragment.newInstance(savedSessionsEnabled)

        // Uses the child fragment manager, so the sheet is tied to this fragment. replace swaps
        // out any fragment already in the container, leaving one sheet after the view is
        // recreated.
        val fragmentTransaction = childFragmentManager.beginTransaction()
        fragmentTransaction.replace(
            2131231476,
            newSessionBottomSheetFragment,
            "NEW_SESSION_BOTTOM_SHEET_MANAGER_FRAGMENT"
        )
        fragmentTransaction.commit()
    }

    /**
     * Shows the Find Parking navigation when it is enabled or has a title.
     */
    private fun configureToolbarNavigation(toolbar: MaterialToolbar) {
        // Returns early only when the feature is off and no title is set; a missing state or
        // settings counts as off.
        if (viewModel.sessionState.value?.settings?.isFindParkingEnabled != true) {
            val findParkingTitle: CharSequence? = viewModel.sessionState.value?.settings?.findParkingTitle
            if (findParkingTitle.isNullOrEmpty()) {
                return
            }
        }

        // The host activity must be an AppCompatActivity for this cast to succeed.
        toolbar.navigationIcon = ContextCompat.getDrawable(activity as AppCompatActivity, 2131165384)
        toolbar.navigationIcon?.setTint(ContextCompat.getColor(activity as Context, 2131034170))

        // The header text and the toolbar navigation icon both lead to the Find Parking page with
        // the same analytics event.
        val findParkingText = binding.carouselHeader.findParkingText
        findParkingText.text = getString(2131820999)
        findParkingText.visibility = View.VISIBLE
        findParkingText.setOnClickListener {
            onFindParkingClicked(it)
        }
        toolbar.setNavigationOnClickListener {
            onNavigationClicked(it)
        }
    }

    private fun setToolbarTitle(binding: CarouselRefreshBinding) {
        val title = binding.root.resources.getString(2131820598)
        binding.carouselHeader.collapsingToolbar.title = title
    }

    /** User clicked Find Parking CTA in toolbar
     */
    private fun onFindParkingClicked(view: View) {
        (activity as PagerActivity).showPage(PagerActivity.Page.FIND_PARKING)
        // Logged after the page switch; the cast above requires the host to be a PagerActivity and
        // throws otherwise.
        analytics.logEvent("parking_session_find_parking_icon")
    }

    /** User clicked the navigation button in toolbar
     */
    private fun onNavigationClicked(view: View) {
        (activity as PagerActivity).showPage(PagerActivity.Page.FIND_PARKING)
        analytics.logEvent("parking_session_find_parking_icon")
    }

    /**
     * Called from both rebuildCarousels and onSessionStateChanged. Saved sessions count here even
     * though they never become a row in this fragment's adapter.
     */
    private fun updateToolbarTitle(state: HomeViewModel.ViewState?) {
        // the title is only shown when there are sessions
        if (state != null &&
            (
                state.parkingSessions.isNotEmpty() ||
                    state.openSessions.isNotEmpty() ||
                    state.evSessions.isNotEmpty() ||
                    state.savedSessions.isNotEmpty()
                )
        ) {
            setToolbarTitle(binding)
        } else {
            binding.carouselHeader.collapsingToolbar.title = ""
        }
    }

    // orchestrates when carousels are shown
    private fun rebuildCarousels() {
        // Rows go into two lists: carouselRows for this fragment's adapter and lorvoTorRows for
        // the shared view model. The order of the add calls is the display order: wallet warning,
        // long session tile, requires-parking tile, EV row, open row, current row, past row,
        // loading placeholder, empty state. The shared header resource goes only to the first of
        // the tiles, EV, open and current rows present; the later ones get null.
        val carouselRows = ArrayList<SessionModel>()

        val lorvoTorRows = ArrayList<SessionModel>()
        // Every list falls back to empty when there is no state yet, so a null state puts only the
        // empty-state row into carouselRows.
        val sessionState = viewModel.sessionState.value

        val activeSessions: List<Session> = sessionState?.openSessions ?: ArrayList()
        val activeEvSessions: List<Session> = sessionState?.evSessions ?: ArrayList()
        val recentSessions: List<Session> = sessionState?.parkingSessions ?: ArrayList()

        val savedSessions: List<Session> = sessionState?.savedSessions ?: ArrayList()
        val saveLorvoTorList: List<SessionService.QPSavedSessionResponse> =
            sessionState?.savedQuickParks ?: ArrayList()

        val loading = sessionState?.isLorvoTorLoading ?: false

        val longSessionWarnings: List<LongSessionWarning> =
            sessionState?.settings?.features?.longSessionWarnings?.warnings ?: emptyList()

        val isWalletRequired = viewModel.isWalletRequired()
        val isWalletRecommended = viewModel.isWalletRecommended()

        // at least one wallet has no automatic reload
        val hasWalletWithoutReload = sessionState?.walletInfo?.wallets?.any { it.reload == null } == true

        // Pushed on every rebuild, so rows holding savedSessionLoadingSubject follow the state's
        // quick park loading flag.
        savedSessionLoadingSubject.onNext(loading)

        // Both resolutions read the same dismissal flag; the type strings pick the configured
        // warning checked against open sessions and against EV sessions respectively.
        val warningResolution =
            getWarningResolution(longSessionWarnings, activeSessions, sessionState?.isLongSessionWarningDismissed, "qrgated")
        val evWarningResolution =
            getWarningResolution(longSessionWarnings, activeEvSessions, sessionState?.isLongSessionWarningDismissed, "ocpi_ev")

        // Title choice: required and recommended gives the first resource, recommended alone the
        // second, and required alone the third. For example, required true and recommended false
        // reaches the last branch.
        if (hasWalletWithoutReload && (isWalletRequired || isWalletRecommended)) {
            val title = if (isWalletRequired && isWalletRecommended) {
                2131821385
            } else if (isWalletRecommended) {
                2131821384
            } else {
                2131821383
            }
            val message = activity?.resources?.getString(title)
            carouselRows.add(
                SessionModel(
                    null,
                    11,
                    viewModel,
                    null,
                    clicksFromCarousels,
                    clockSubject,
                    warningMessage = message
                )
            )
        }

        // The tile shows if either group has a session over its limit. The text comes from the
        // open-session warning whenever open sessions exist, even when only an EV session is over
        // its limit.
        val longSessionTileShown = evWarningResolution.second || warningResolution.second
        if (longSessionTileShown) {
            val warningText = if (activeSessions.isNotEmpty()) warningResolution.first else evWarningResolution.first
            val header = activity?.resources?.getString(2131820575)
            carouselRows.add(
                SessionModel(
                    header,
                    10,
                    viewModel,
                    null,
                    clicksFromCarousels,
                    clockSubject,
                    warningMessage = warningText,
                    warningType = SessionModel.WarningType.LONG_SESSION
                )
            )
        }

        // Example: an EV session sits in a zone numbered "205", no other active session in
        // recentSessions shares its zone id, and zoneNumbers is "101,102". The any-clause is then
        // true and no configured number matches "205", so parking is required. A null zoneNumbers
        // splits into one empty entry.
        if (activeEvSessions.isNotEmpty()) {
            // An EV session requires parking when no other active session covers its zone
            // and none of the configured zone numbers is one of the EV zones
            val evSessionRequiresParking = activeEvSessions.any { evSession ->
                recentSessions.none {
                    // Only sessions from the recent parking list count, the EV session itself is
                    // excluded by id, and a session that is no longer active does not cover the
                    // zone.
                    it.zone.id == evSession.zone.id && it.id != evSession.id && it.isSessionActive()
                }
            } && (zoneNumbers ?: "").split(",").none { number ->
                activeEvSessions.any { it.zone.number == number }
            }

            // The EV row takes the header only when no long session tile exists and no
            // requires-parking tile is being shown above it.
            val evSessionSubtitle =
                if (!longSessionTileShown &&
                    (!evSessionRequiresParking || sessionState != null && sessionState.isRequiresParkingWarningDismissed)
                ) {
                    activity?.resources?.getString(2131820575) ?: "Active Sessions"
                } else {
                    null
                }

            // Shown while the state's requires-parking dismissal flag is false. Its header is
            // dropped when the long session tile already holds it.
            if (evSessionRequiresParking && (sessionState == null || !sessionState.isRequiresParkingWarningDismissed)) {
                val requireParkingHeader =
                    if (!longSessionTileShown) {
                        activity?.resources?.getString(2131820575)
                    } else {
                        null
                    }
                val ctaText = activity?.resources?.getString(2131821475)
                carouselRows.add(
                    SessionModel(
                        requireParkingHeader,
                        10,
                        viewModel,
                        null,
                        clicksFromCarousels,
                        clockSubject,
                        warningMessage = ctaText,
                        warningType = SessionModel.WarningType.REQUIRES_PARKING
                    )
                )
            }

            carouselRows.add(
                SessionModel(
                    evSessionSubtitle,
                    9,
                    viewModel,
                    activeEvSessions,
                    clicksFromCarousels,
                    clockSubject,
                    evChargingEnabled = evChargingEnabled
                )
            )
        }

        // Open sessions take the header only when neither the long session tile nor EV rows come
        // before them.
        if (activeSessions.isNotEmpty()) {
            val activeSessionTitle =
                if (!longSessionTileShown && activeEvSessions.isEmpty()) {
                    activity?.resources?.getString(2131820575) ?: "Active Sessions"
                } else {
                    null
                }
            carouselRows.add(
                SessionModel(
                    activeSessionTitle,
                    8,
                    viewModel,
                    activeSessions,
                    clicksFromCarousels,
                    clockSubject,
                    evChargingEnabled = evChargingEnabled
                )
            )
        }

        // Splits the sessions into the still active and the recent ones
        if (recentSessions.isNotEmpty()) {
            // Recent sessions are split by isSessionActive at rebuild time. Current ones sort by
            // ascending end time, so the soonest end comes first, and past ones sort by descending
            // end time, so the latest comes first.
            val currentSessions = recentSessions.filter { it.isSessionActive() }
            val pastSessions = recentSessions.filter { !it.isSessionActive() }
            if (currentSessions.isNotEmpty()) {
                // Takes the header only when there are no open or EV sessions. In that case the
                // long session tile cannot be shown either, so no earlier row holds the header.
                val currentSessionTitle =
                    if (activeSessions.isEmpty() && activeEvSessions.isEmpty()) {
                        activity?.resources?.getString(2131820575) ?: "Active Sessions"
                    } else {
                        null
                    }

                carouselRows.add(
                    SessionModel(
                        currentSessionTitle,
                        2,
                        viewModel,
                        currentSessions.sortedBy { it.endTime },
                        clicksFromCarousels,
                        clockSubject,
                        savedSessionLoadingSubject,
                        evChargingEnabled = evChargingEnabled
                    )
                )
            }
            if (pastSessions.isNotEmpty()) {
                // Past sessions always get their own header, independent of the rows above; only
                // they and the current row receive the loading subject.
                val recentSessionTitle = activity?.resources?.getString(2131821231) ?: "Recent Sessions"
                carouselRows.add(
                    SessionModel(
                        recentSessionTitle,
                        5,
                        viewModel,
                        pastSessions.sortedByDescending { it.endTime },
                        clicksFromCarousels,
                        clockSubject,
                        savedSessionLoadingSubject
                    )
                )
            }
        }

        // loading placeholder while the sessions are fetched
        if (sessionState?.parkingSessions.isNullOrEmpty() &&
            sessionState?.openSessions.isNullOrEmpty() &&
            sessionState?.evSessions.isNullOrEmpty() &&
            sessionState != null && sessionState.isLoading
        ) {
            // Saved sessions are not part of this check; they get their own placeholder in
            // lorvoTorRows further down.
            carouselRows.add(SessionModel(null, 4, null, null, clicksFromCarousels, clockSubject))
        }

        // empty state when there are no sessions at all
        if (sessionState == null ||
            (sessionState.parkingSessions.isEmpty() && sessionState.openSessions.isEmpty() &&
                sessionState.evSessions.isEmpty() && !sessionState.isLoading)
        ) {
            // The empty state requires loading to have finished, so it never appears together with
            // the placeholder above. With no state at all it appears at once. requireContext
            // throws when detached.
            val language = currentLanguage(requireContext())
            // Uses the server message whose language equals currentLanguage. Otherwise it uses an
            // app string formatted with another app string, and an empty title when the view is
            // gone.
            val localizedText = sessionState?.settings?.emptyStateMessages?.firstOrNull { it.language == language }?.text
            val title = localizedText
                ?: view?.resources?.getString(2131821129, view?.resources?.getString(2131820598))
                ?: ""

            carouselRows.add(SessionModel(title, 1, null, null, clicksFromCarousels, clockSubject))
        }

        // When zone ids are configured, saved sessions come from the view model's filter instead
        // of the raw list; shouldShowNewSession applies the same filter, so both agree.
        val lorvoTorZoneIds = sessionState?.settings?.lorvoTorZoneIds ?: emptyList()
        val savedSessionsList =
            if (lorvoTorZoneIds.isNotEmpty()) viewModel.filterSavedSessions(lorvoTorZoneIds) else savedSessions

        // The info tile row comes first in the bottom-sheet list whenever its preference is set;
        // REMOVE_INFORMATION_TILE clears that preference.
        if (SharedPreferencesHelper(sharedPreferences).isInfoTileVisible()) {
            lorvoTorRows.add(SessionModel(null, 6, viewModel, null, clicksFromCarousels, clockSubject))
        }
        // Saved quick parks take priority over saved sessions. Seeing any quick park sets the
        // persistent saved flag once. After that, the saved-sessions branch below adds nothing,
        // even when the quick park list later becomes empty.
        if (savedSessionsEnabled && saveLorvoTorList.isNotEmpty()) {
            if (!SharedPreferencesHelper(sharedPreferences).isLorvoTorSaved()) {
                SharedPreferencesHelper(sharedPreferences).setLorvoTorSaved(true)
            }
            lorvoTorRows.add(
                SessionModel(
                    null,
                    7,
                    viewModel,
                    null,
                    clicksFromCarousels,
                    clockSubject,
                    savedSessionLoadingSubject,
                    saveLorvoTorList
                )
            )
        } else if (savedSessionsEnabled && savedSessionsList.isNotEmpty()) {
            if (!SharedPreferencesHelper(sharedPreferences).isLorvoTorSaved()) {
                lorvoTorRows.add(
                    SessionModel(null, 3, viewModel, savedSessionsList, clicksFromCarousels, clockSubject)
                )
            }
        }

        // loading placeholder while the saved sessions are fetched
        if (sessionState?.savedSessions.isNullOrEmpty() && sessionState != null && sessionState.isSavedSessionsLoading) {
            lorvoTorRows.add(SessionModel(null, 4, null, null, clicksFromCarousels, clockSubject))
        }

        // The adapter gets the carousel rows and the shared view model the bottom-sheet rows.
        // syncNewSessionState runs afterwards on the same state and preferences, so the new
        // session button matches these lists.
        adapter.setItems(carouselRows)
        newSessionSharedViewModel.setLorvoTorItems(lorvoTorRows)

        syncNewSessionState()
        updateToolbarTitle(viewModel.sessionState.value)
    }

    /**
     * Returns the localized warning text and whether the long session warning of [type] is shown.
     */
    private fun getWarningResolution(
        longSessionWarnings: List<LongSessionWarning>,
        sessions: List<Session>,
        isDismissed: Boolean?,
        type: String
    ): Pair<String, Boolean> {
        // Example: a warning of this type with maxHours 12 and a session that started 13 h 20 min
        // ago gives toHours of 13, which is above 12, so the tile shows unless dismissed. With no
        // warning of this type the limit is 0, so any session at least one full hour old
        // qualifies.
        val warningInfo = longSessionWarnings.firstOrNull { it.type == type }
        val maxSessionHours = warningInfo?.maxHours ?: 0
        val shouldShowLongSession = sessions.any {
            Duration.between(it.startTime, OffsetDateTime.now()).toHours() > maxSessionHours
        } && isDismissed != true
        // Uses the message in currentLanguage, else the first message, else an empty string;
        // requireContext throws when the fragment is detached.
        val ctaText: String =
            warningInfo?.messages?.firstOrNull { it.language == currentLanguage(requireContext()) }?.text
                ?: warningInfo?.messages?.firstOrNull()?.text
                ?: ""
        return ctaText to shouldShowLongSession
    }

    /**
     * Called once per view, so a recreated view gets a new adapter built from the flags read just
     * before.
     */
    private fun setupCarousels(binding: CarouselRefreshBinding): RecyclerView {
        adapter = LorvoTorAdapter(
            activity as Context,
            savedSessionsEnabled,
            zoneNumbers,
            carouselEnabled
        )
        val carousels = binding.carousel
        carousels.layoutManager = LinearLayoutManager(activity)
        carousels.adapter = adapter
        return carousels
    }

    /**
     * Reached only when the state has parking sessions and is not loading. Each call re-registers
     * the expiry observer and reschedules the long-session reminders.
     */
    private fun handleActiveSessions(state: HomeViewModel.ViewState) {
        observeActiveSessions()
        scheduleLongSessionNotifications(state.parkingSessions)
    }

    /**
     * Schedules the expiry reminder for the session expiring first, and stops the service
     * when the user is no longer authorized.
     */
    private fun observeActiveSessions() {
        // Each non-null session from the repository replaces the single pending expiry worker
        // through scheduleExpiryWork; null values are skipped.
        activeSessionObserver = Observer { session ->
            if (session == null) return@Observer
            scheduleExpiryWork(session, computeExtendMinutes(session))
        }
        sessionRepository.getSessionExpiringFirst(true, 1440L)
            .reObserve(this, activeSessionObserver)

        // Handle 401 unauthorized event
        subscription?.dispose()
        // Reacts only to UNAUTHORIZED by stopping the worker's service; all other events are
        // ignored.
        subscription = authorizationEventProvider.toFlowable().subscribe { event ->
            if (event == AuthorizationEventProvider.Event.UNAUTHORIZED) {
                ActiveSessionCoroutineWorker.stopService(context)
            }
        }
    }

    /**
     * Enqueues unique work named after the worker class with REPLACE, so the newest call
     * supersedes any pending reminder. onSessionStateChanged cancels the same name when there are
     * no parking sessions. Example: an end of 18:00 with 15 extend minutes gives a reminder at
     * 17:45 in epoch milliseconds. Without an end time the reminder field is 0 and the end falls
     * back to now.
     */
    private fun scheduleExpiryWork(session: Session, extendMinutes: Long) {
        // Does nothing when the fragment is detached.
        val context = context ?: return
        val requestBuilder = OneTimeWorkRequest.Builder(ActiveSessionCoroutineWorker::class.java)
        val notification = SessionNotification(
            session.id,
            session.endTime ?: OffsetDateTime.now(),
            session.zone.timeZone,
            (session.endTime?.minusMinutes(extendMinutes)?.toEpochSecond() ?: 0L) * 1000,
            extendMinutes,
            session.zone.number
        )
        val inputData = Data.Builder()
        // The worker receives the notification as JSON under the "configuration" key.
        inputData.putString("configuration", Gson().toJson(notification))
        requestBuilder.setInputData(inputData.build())
        WorkManager.getInstance(context)
            .beginUniqueWork(
                ActiveSessionCoroutineWorker::class.java.name,
                ExistingWorkPolicy.REPLACE,
                requestBuilder.build()
            )
            .enqueue()
    }

    /**
     * Schedules reminders for sessions of at least a day and cancels the stored ones that are gone.
     */
    private fun scheduleLongSessionNotifications(sessions: List<Session>) {
        // Example: a session from 08:00 one day to 08:00 two days later lasts 2880 minutes, so it
        // is scheduled if its reminder is still ahead, while a 12-hour session is skipped. endTime
        // must be non-null and the zone time zone a valid ZoneId, or this throws.
        val context = context ?: return
        val notifications = ArrayList<SessionNotification>()
        for (session in sessions) {
            val zoneId = ZoneId.of(session.zone.timeZone)
            val now = ZonedDateTime.now(zoneId)
            val extendMinutes = computeExtendMinutes(session)
            val durationMinutes = (session.endTime!!.toEpochSecond() - session.startTime.toEpochSecond()) / 60
            // The reminder is computed in the zone's own time and compared with now in that zone;
            // reminders already in the past are skipped.
            val reminderTime = session.endTime!!.atZoneSameInstant(zoneId).minusMinutes(extendMinutes)
            if (!reminderTime.isBefore(now) && durationMinutes >= 1440L) {
                notifications.add(
                    SessionNotification(
                        session.id,
                        session.endTime ?: OffsetDateTime.now(),
                        session.zone.timeZone,
                        reminderTime.toEpochSecond() * 1000,
                        zoneNumber = session.zone.number
                    )
                )
            }
        }
        for (notification in notifications) {
            SessionNotificationHelper.schedule(context, notification)
        }
        val scheduledNotifications = SharedPreferencesHelper(sharedPreferences).getScheduledNotifications()
        // Stored notifications absent from the new list are cancelled, matched by
        // SessionNotification equality. The new list then replaces the stored one, so the next
        // call compares against it.
        for (notification in scheduledNotifications - notifications.intersect(scheduledNotifications.toSet())) {
            SessionNotificationHelper.cancel(context, notification)
        }
        SharedPreferencesHelper(sharedPreferences).setScheduledNotifications(notifications)
    }

    /**
     * Handles all the various toolbar buttons
     */
    private fun onToolbarMenuItem(item: MenuItem): Boolean {
        // The menu item handled here opens the account page and logs the profile event; any other
        // item goes to the default handling.
        return if (item.itemId == 2131230776) {
            (activity as PagerActivity).showPage(PagerActivity.Page.ACCOUNT)
            analytics.logEvent("parking_session_profile")
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun openParkingHistory() {
        startActivity(
            Intent(activity, ControllerActivity::class.java).putExtra(
                "CONTROLLER_KEY",
                Controller.PARKING_HISTORY_CONTROLLER
            )
        )
    }

    /**
     * Returns without a dialog when the user has no gated token or the fragment is detached; the
     * positive button refreshes the state.
     */
    private fun showGatedTokenDialog() {
        val userToken = viewModel.sessionState.value?.user?.gatedToken?.userToken ?: return
        val context = context ?: return
        val dialogBuilder = DialogBuilder(context)
        dialogBuilder.setTitle(context.resources?.getString(2131820892))
        dialogBuilder.setHeaderLayout(2131427593)
        dialogBuilder.setFooterLayout(2131427565)
        dialogBuilder.setMessage(context.resources?.getString(2131820684))
        dialogBuilder.setPositiveText(context.resources?.getString(2131821262))
        dialogBuilder.setQrImage(userToken.createQrBitmap(view))
        dialogBuilder.setPositiveAction { viewModel.refresh() }
        dialogBuilder.build().show()
    }

    /**
     * Passes the same V3 rate picker preference used by the session detail intents.
     */
    private fun showAddTimeFragment(sessionId: Long) {
        showFragment(
            AddTimeFragment.newInstance(sessionId, preferences.isUsingV3RatePicker),
            "ADD_TIME_FRAGMENT"
        )
    }

    private fun showAppReviewDialog(sessionId: Long) {
        showFragment(
            AppReviewDialogFragment.newInstance(sessionId),
            "APP_REVIEW_DIALOG_FRAGMENT"
        )
    }

    private fun showSmsPreferences(sessionId: Long) {
        // Navigation is delegated to the injected handler; requireActivity throws when the
        // fragment is detached.
        mainNavigationEventHandler.showSmsPreferences(requireActivity(), sessionId)
    }

    /**
     * Called from the newSessionRequested and evSessionRequested observers, and from
     * onSessionStateChanged when a zone arrives in the state.
     */
    private fun openCreateSession(evOnly: Boolean = false) {
        analytics.logEvent("parking_session_new")

        // Clears the loading flag that onViewCreated set while a pending zone was loading.
        if (viewModel.hasPendingZone()) {
            newSessionSharedViewModel.setLoading(false)
        }

        val hostActivity = activity as Activity
        val showConfirmation = viewModel.sessionState.value?.settings?.disclaimers?.showOnCreateSession
        // The activity starts only inside the confirmation callback, whose disclaimer setting
        // comes from the state; sessionStarted is set in the same callback, right after the start.
        runAfterConfirmation(hostActivity, showConfirmation) {
            startActivity(
                Intent(activity, ControllerActivity::class.java)
                    .putExtra("CONTROLLER_KEY", Controller.CREATE_SESSION_CONTROLLER)
                    .putExtra("BUNDLE_IS_APP_USING_V3_RATEPICKER", preferences.isUsingV3RatePicker)
                    .putExtra("BUNDLE_EV_ONLY_ZONES", evOnly)
            )

            newSessionSharedViewModel.setSessionStarted(true)
        }
    }

    /**
     * Keeps the new session button in sync with the session state
     */
    private fun syncNewSessionState() {
        newSessionSharedViewModel.setNewSessionVisible(shouldShowNewSession())
    }

    /**
     * The new session is shown when the information tile is hidden and there are
     * no saved quick parks (or saved sessions, before a quick park was saved).
     */
    private fun shouldShowNewSession(): Boolean {
        // Hidden while the info tile shows. Otherwise it mirrors the bottom-sheet rows: once a
        // quick park was ever saved only saved quick parks matter, and before that only saved
        // sessions, filtered by zone ids when configured.
        if (SharedPreferencesHelper(sharedPreferences).isInfoTileVisible()) return false

        val sessionState = viewModel.sessionState.value
        var savedSessionList: List<Session> = sessionState?.savedSessions ?: ArrayList()
        val zoneIds = sessionState?.settings?.lorvoTorZoneIds ?: emptyList()
        if (zoneIds.isNotEmpty()) {
            savedSessionList = viewModel.filterSavedSessions(zoneIds)
        }
        val savedQuickParks = sessionState?.savedQuickParks ?: ArrayList()
        return if (SharedPreferencesHelper(sharedPreferences).isLorvoTorSaved()) {
            savedQuickParks.isEmpty()
        } else {
            savedSessionList.isEmpty()
        }
    }

    /**
     * Swaps the activity container's content for the fragment; nothing happens when the fragment
     * is detached.
     */
    private fun showFragment(fragment: Fragment, tag: String) {
        activity?.supportFragmentManager?.let {
            val transaction = it.beginTransaction()
            transaction.replace(2131230803, fragment, tag)
            transaction.commit()
        }
    }

    /**
     * The duration uses initialPurchasedEndTime when the feature allows it and it lies after the
     * start, else endTime. Example: start 10:00, initial end 12:00, current end 13:30 gives 120
     * minutes with the feature on and 210 with it off. With no end time at all it gives 0.
     */
    private fun saveLorvoTor(session: Session) {
        val endTime = session.initialPurchasedEndTime?.takeIf {
            viewModel.settingsRepository.settings.features.useInitialPurchasedEndTime &&
                it.isAfter(session.startTime)
        } ?: session.endTime
        val startSeconds = session.startTime.toEpochSecond()
        val difference = endTime?.let { it.toEpochSecond() - startSeconds }
        val durationMinutes = difference?.div(60)
        val body = SessionService.LorvoTorSessionBody(
            durationMinutes ?: 0L,
            session.vehicle?.id.toString(),
            session.space?.id.toString(),
            session.zone.id.toString(),
            session.id.toString()
        )
        // Success with data refreshes the state and shows a success message. Error resets the
        // loading subject and shows an error message. Other statuses, including success without
        // data, do nothing.
        viewModel.saveLorvoTor(body).observe(this) {
            Log.d("Saved session response", it.data.toString())
            when (it.status) {
                Status.SUCCESS -> {
                    if (it.data != null) {
                        viewModel.refresh()
                        showSuccessSnackbar(2131821257)
                    }
                }
                Status.ERROR -> {
                    savedSessionLoadingSubject.onNext(false)
                    showSnackbar(2131821284)
                }
                // No ops
                else -> {
                }
            }
        }
    }

    private fun deleteSavedLorvoTor(id: String?) {
        // Same status handling as saveLorvoTor, with a different success message.
        viewModel.deleteSavedLorvoTor(id.toString()).observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    if (it.data != null) {
                        viewModel.refresh()
                        showSuccessSnackbar(2131821245)
                    }
                }
                Status.ERROR -> {
                    savedSessionLoadingSubject.onNext(false)
                    showSnackbar(2131821284)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Loads the purchased session and schedules its expiry reminder.
     */
    private fun loadPurchasedSession(sessionId: Long?) {
        // Clears the id in the shared view model first, so later resumes do not load it again. The
        // observer removes itself after the first resource that has data, so the reminder is
        // scheduled once; resources without data are skipped.
        if (sessionId != null) {
            confirmPaymentSharedViewModel.updateSessionId(null)
            val sessionLiveData = sessionRepository.get(sessionId)
            sessionLiveData.observe(this) { resource ->
                val session = resource?.data ?: return@observe
                sessionLiveData.removeObservers(this)
                scheduleExpiryWork(session, computeExtendMinutes(session))
            }
        }
    }

    /**
     * Collapsing scroll flags and the app bar are enabled only if a session state already exists
     * when the view is created; nothing in this class changes them later.
     */
    private fun configureAppBar(binding: CarouselRefreshBinding) {
        val appBarLayout = binding.carouselHeader.appBarLayout
        appBarLayout.showShadow(false)
        val toolbar = binding.carouselHeader.toolbar
        val collapsingToolbarLayout = binding.carouselHeader.collapsingToolbar
        setupToolbar(toolbar, false)

        // The toolbar is only shown once there is a session state
        val hasSessionState = viewModel.sessionState.value != null
        collapsingToolbarLayout.setScrollFlagsEnabled(hasSessionState)

        binding.carouselHeader.appBarLayout.isEnabled = hasSessionState
    }

    /**
     * Main reaction to each state: schedule or cancel reminders, rebuild rows, open creation for a
     * loaded zone, and open payment for a quote. It also reports a resolution once, sets toolbar
     * navigation, passes wallet and token data on, and drives the refresh spinner. Handled items
     * are cleared on the view model so a re-delivered state does not repeat them.
     */
    private fun onSessionStateChanged(state: HomeViewModel.ViewState?) {
        // Reminder work is touched only after loading ends. With no parking sessions the unique
        // expiry work is cancelled under the same name scheduleExpiryWork uses.
        if (state != null && !state.isLoading) {
            if (state.parkingSessions.isNotEmpty()) {
                handleActiveSessions(state)
            } else {
                activity?.let {
                    WorkManager.getInstance(it).cancelUniqueWork(ActiveSessionCoroutineWorker::class.java.name)
                }
            }
        }
        rebuildCarousels()

        val zone = state?.zone
        if (zone != null) {
            val occupancy = zone.occupancy
            // && binds tighter than ||, so this reads: occupancy says open, or the zone is open,
            // or a zone is pending. The pending zone is cleared whether or not creation opened.
            if (occupancy != null && occupancy.open || zone.isOpen || viewModel.hasPendingZone()) {
                openCreateSession()
            }
            viewModel.clearPendingZone()
        }
        updateToolbarTitle(state)

        if (state != null) {
            val quoteId = state.quoteId
            // A quote opens the confirm payment screen. The screen is marked ACTIVE_SESSION_SCREEN
            // first so onPaymentResult handles the result. Absent zone fields become 0, empty
            // strings or false in the bundle, and clearQuoteId keeps the same quote from opening
            // twice.
            if (quoteId != null) {
                newSessionSharedViewModel.setLoading(false)
                confirmPaymentSharedViewModel.screen = ConfirmPaymentViewModel.PaymentScreen.ACTIVE_SESSION_SCREEN
                val bundle = Bundle()
                bundle.putLong("BUNDLE_QUOTE_ID", quoteId)
                bundle.putLong("BUNDLE_ZONE_ID", state.zoneId ?: 0L)
                bundle.putString("BUNDLE_ZONE_NUMBER", state.zoneNumber ?: "")
                bundle.putString("BUNDLE_ZONE_NAME", state.zoneName ?: "")
                bundle.putString("BUNDLE_SPACE_OR_LPN", state.spaceOrLpn ?: "")
                bundle.putBoolean("BUNDLE_ZONE_SMS_ENABLED", state.isZoneSmsEnabled ?: false)
                bundle.putString("BUNDLE_LOCATION_TYPE", viewModel.getLocationType(activity as Context))
                bundle.putBoolean("BUNDLE_IS_COMMERCIAL_ZONE_SELECTED", state.isCommercialZoneSelected ?: false)
                bundle.putBoolean("BUNDLE_IS_WALLET_ONLY", state.isWalletOnly ?: false)
                startActivity(
                    Intent(activity, ControllerActivity::class.java)
                        .putExtra("CONTROLLER_KEY", Controller.CONFIRM_PAYMENT_CONTROLLER)
                        .putExtra("QUICK_PARK_BUNDLE_KEY", bundle)
                )
                viewModel.clearQuoteId()
            }
        }

        val resolution = state?.resolution
        if (state != null && resolution != null) {
            // Loading stays on only when the resolution is NONE and it was already on; any other
            // resolution turns it off.
            val showLoading = HomeViewModel.ViewState.Resolution.NONE == resolution &&
                (newSessionSharedViewModel.loading.value ?: false)
            newSessionSharedViewModel.setLoading(showLoading)
            // Each handled case resets the resolution so its message shows once; RETRY_CALL hands
            // the whole state to retryRequest before the reset.
            when (resolution) {
                HomeViewModel.ViewState.Resolution.QUOTE_REQUEST -> {
                    state.quoteErrorType?.let { showQuoteError(it) }
                    viewModel.resetResolution()
                }
                HomeViewModel.ViewState.Resolution.QUICK_PARK_UNAVAILABLE -> {
                    showSnackbar(2131820832)
                    viewModel.resetResolution()
                }
                HomeViewModel.ViewState.Resolution.SESSIONS_UNAVAILABLE -> {
                    showSnackbar(2131820794)
                    viewModel.resetResolution()
                }
                HomeViewModel.ViewState.Resolution.SINGLE_ZONE_CLOSED -> {
                    analytics.logEvent(
                        "create_session_single_zone_closed",
                        bundleOf("zone_number" to state.zoneNumber)
                    )
                    showSnackbar(2131820852)
                    viewModel.resetResolution()
                }
                HomeViewModel.ViewState.Resolution.ZONE_REQUEST -> {
                    viewModel.resetResolution()
                }
                HomeViewModel.ViewState.Resolution.RETRY_CALL -> {
                    retryRequest(state)
                    viewModel.resetResolution()
                }
                else -> {
                }
            }
        }

        // the navigation is only configured while the toolbar has no navigation icon
        if (state != null && state.settings != null) {
            // onCreateOptionsMenu skips navigation when settings were absent; this adds it once
            // settings arrive, without adding the listeners again later.
            val mainToolbar = toolbar
            if (mainToolbar != null) {
                if (mainToolbar.navigationIcon == null) {
                    configureToolbarNavigation(mainToolbar)
                }
            }
        }

        // Wallet info is forwarded only when present; a null sends nothing.
        state?.walletInfo?.let {
            newSessionSharedViewModel.setWalletInfo(it)
        }

        if (state != null) {
            val user = state.user
            if (user != null) {
                // The gated token is forwarded whenever a user is present. Eligibility needs a
                // user id and gated access enabled, and distinct lets only the first true start
                // the flow.
                newSessionSharedViewModel.setGatedToken(user.gatedToken)
                userEligibleSubject.onNext(
                    user.id != null && state.settings?.features?.isGatedAccessEnabled == true
                )
            }
        }

        // The swipe spinner follows the state's loading flag, including for refreshes started by a
        // swipe.
        binding.swipeRefresh.isRefreshing = state != null && state.isLoading
    }

    private fun onPaymentResult(paymentResult: ConfirmPaymentViewModel.PaymentResult?) {
        // Results are acted on and cleared only when this screen started the payment; results
        // recorded for other screens are left in place.
        if (paymentResult != null) {
            Log.d("quoteOriginScreen", confirmPaymentSharedViewModel.screen.toString())
            if (confirmPaymentSharedViewModel.screen == ConfirmPaymentViewModel.PaymentScreen.ACTIVE_SESSION_SCREEN) {
                when (paymentResult) {
                    ConfirmPaymentViewModel.PaymentResult.SUCCESS -> {
                        // sessionStarted is set only while the view exists.
                        if (view != null) {
                            newSessionSharedViewModel.setSessionStarted(true)
                        }
                    }
                    ConfirmPaymentViewModel.PaymentResult.SUCCESS_SHOW_APP_REVIEW -> {
                        confirmPaymentSharedViewModel.appReviewSessionId?.let { showAppReviewDialog(it) }
                    }
                    ConfirmPaymentViewModel.PaymentResult.SUCCESS_SHOW_SMS -> {
                        confirmPaymentSharedViewModel.smsSessionId?.let { showSmsPreferences(it) }
                    }
                    else -> {
                    }
                }
                confirmPaymentSharedViewModel.clearPaymentResult()
            }
        }
    }

    private fun showQuoteError(errorType: String) {
        // Maps the error type string from the state to the matching message; unknown types show
        // nothing.
        when (errorType) {
            QuoteService.QuoteErrorType.INVALID_SESSION.errorType -> showSnackbar(
                QuoteService.QuoteErrorType.INVALID_SESSION.errorString)
            QuoteService.QuoteErrorType.INVALID_VEHICLE.errorType -> showSnackbar(
                QuoteService.QuoteErrorType.INVALID_VEHICLE.errorString)
            QuoteService.QuoteErrorType.BAD_REQUEST.errorType -> showSnackbar(
                QuoteService.QuoteErrorType.BAD_REQUEST.errorString)
            QuoteService.QuoteErrorType.ZONE_CLOSED.errorType -> showSnackbar(
                QuoteService.QuoteErrorType.ZONE_CLOSED.errorString)
            QuoteService.QuoteErrorType.SESSION_NOT_FOUND.errorType -> showSnackbar(
                QuoteService.QuoteErrorType.SESSION_NOT_FOUND.errorString)
            QuoteService.QuoteErrorType.ZONE_NOT_VEHICLE_BASED.errorType -> showSnackbar(
                QuoteService.QuoteErrorType.ZONE_NOT_VEHICLE_BASED.errorString)
            QuoteService.QuoteErrorType.VALIDATION_NOT_ENABLED.errorType -> showSnackbar(
                QuoteService.QuoteErrorType.VALIDATION_NOT_ENABLED.errorString)
            QuoteService.QuoteErrorType.VALIDATION_CODE_REUSE.errorType -> showSnackbar(
                QuoteService.QuoteErrorType.VALIDATION_CODE_REUSE.errorString)
            QuoteService.QuoteErrorType.NOT_FOUND.errorType -> showSnackbar(
                QuoteService.QuoteErrorType.NOT_FOUND.errorString)
            QuoteService.QuoteErrorType.INVALID_VALIDATION_CODE.errorType -> showSnackbar(
                QuoteService.QuoteErrorType.INVALID_VALIDATION_CODE.errorString)
            QuoteService.QuoteErrorType.USER_VALIDATION_CODE_REUSE.errorType -> showSnackbar(
                QuoteService.QuoteErrorType.USER_VALIDATION_CODE_REUSE.errorString)
            QuoteService.QuoteErrorType.ARGUMENT_MISSING.errorType -> showSnackbar(
                QuoteService.QuoteErrorType.ARGUMENT_MISSING.errorString)
            QuoteService.QuoteErrorType.REQUEST_TIMED_OUT.errorType -> showSnackbar(
                QuoteService.QuoteErrorType.REQUEST_TIMED_OUT.errorString)
            else -> {
            }
        }
    }

    /**
     * Returns the reminder minutes of the last threshold below the session duration,
     * or of the last threshold when none matches.
     */
    private fun computeExtendMinutes(session: Session): Long {
        // Duration in seconds; a missing end time counts as 0 and gives a negative duration.
        val sessionDuration = (session.endTime?.toEpochSecond() ?: 0L) - session.startTime.toEpochSecond()
        // Scans thresholds from the end and takes the first whose sessionDuration is below the
        // session's; when none is below, the last threshold's minutes are used. Example:
        // thresholds (3600 → 10, 7200 → 30) give 30 for a 9000 s session, and a 1800 s session
        // matches none and also gets 30. An empty threshold list makes last throw.
        return try {
            settingsRepo.settings.reminderThresholds.reversed()
                .first { it.sessionDuration < sessionDuration }
                .reminderMinutes
        } catch (noElement: NoSuchElementException) {
            settingsRepo.settings.reminderThresholds.last().reminderMinutes
        }
    }

    companion object
}
