/*
 * Runs the find-parking list sheet, which shows the view model's zones and lets the user search by
 * zone number, name or address. onCreate builds the zone adapter and, with search on, the
 * suggestion and history adapters joined in one ConcatAdapter; it also observes the view model's
 * zones, mode and search state. onCreateView and onViewCreated then bind the views. Typed digits
 * go to the view model, whose results return through zonesObserver; other text goes to the address
 * search use case, whose callbacks fill the suggestion and history rows. updateResultsVisibility
 * shows one of list, empty, error or loading, worded by the current SearchMode.
 */
package app.findparking

import search.ResponseInfo
import search.SearchCallback
import search.SearchParams
import search.SearchRequest
import search.SearchServiceProvider
import search.SearchUseCase
import permission.PermissionHelper
import base.BaseFragment
import common.CountryFilter
import common.ResultCallback
import common.SearchTask
import navigation.MainNavigationEventHandler
import history.ParkingRecord
import history.SearchService
import searchresult.SearchResult
import searchresult.Suggestion
import app.session.ui.addDisposable
import app.session.ui.isNetworkLocationEnabled
import app.ui.binding.ListScreenBinding
import io.parking.core.R
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.reObserve
import io.parking.core.data.zone.Zone
import io.parking.core.ui.widgets.StatusViews
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mapbox.geojson.Point
import java.io.IOException
import java.util.Locale
import javax.inject.Inject

// Bottom sheet content listing nearby zones, with zone number and address search.
class NearbyZonesFragment : BaseFragment(), StatusViews.RefreshHandler {
    /**
     * Every zone search, selection and sheet state goes through this view model; address
     * suggestions are the only results that bypass it.
     */
    @Inject lateinit var findParkingViewModel: FindParkingViewModel
    @Inject lateinit var mainNavigationEventHandler: MainNavigationEventHandler

    /**
     * Set in onCreate from the activity and read only when the location button is tapped with
     * permission and network location on.
     */
    private lateinit var fusedLocationProviderClient: FusedLocationProviderClient
    private var locationButton: Button? = null
    private var loadingView: View? = null
    private var retryView: View? = null
    private lateinit var failureEmptyState: ConstraintLayout
    private lateinit var searchSuggestion: ConstraintLayout
    private var filterButton: Button? = null
    private var suggestionLoadingView: View? = null
    /**
     * The task the use case returned for the last address search; it stays null while
     * searchUseCase is null.
     */
    private var currentSearchTask: SearchTask? = null

    private lateinit var zonesViewAdapter: NearbyZonesAdapter
    /**
     * The history and suggestion adapters, the use cases and concatAdapter are all created in
     * setupRxStreams, so they stay null when search is off.
     */
    private var historyAdapter: HeaderedRecordAdapter? = null
    private var suggestionAdapter: SuggestionAdapter? = null

    private var concatAdapter: ConcatAdapter? = null
    private lateinit var viewManager: RecyclerView.LayoutManager

    private var searchUseCase: SearchUseCase? = null
    private var searchService: SearchService? = null

    /**
     * Inflated in onCreateView; every view of the sheet is reached through it.
     */
    private lateinit var nearbyZonesBottomSheetContentBinding: ListScreenBinding
    private lateinit var recyclerView: RecyclerView

    private lateinit var searchEditText: EditText

    /**
     * Kept in a field so every registration passes the same observer instance.
     */
    private val zonesObserver =
        Observer<Resource<List<Zone>>> { resource ->
            onZonesResource(resource)
        }

    private val searchStateObserver =
        Observer<Int> {
            onSearchEditorAction(it)
        }

    /**
     * Retitles the sheet each time the search mode changes.
     */
    private val modeObserver =
        Observer<SearchMode> {
            applyModeHint(it)
        }

    /**
     * One callback serves both typing, through search, and suggestion taps, through
     * selectSuggestion.
     */
    private val suggestionCallback =
        object : SearchCallback {
            // The error message and retry follow the mode current when the error arrives, usually
            // SEARCH_BY_ADDRESS as set by searchAddress.
            override fun onError(exception: Exception) {
                updateResultsVisibility(showError = true)
            }

            // Answers with several results are ignored here; only suggestions and single results
            // change the sheet.
            override fun onResults(
                suggestion: Suggestion,
                results: List<SearchResult>,
                responseInfo: ResponseInfo,
            ) {
            }

            override fun onSuggestions(
                suggestions: List<Suggestion>,
                responseInfo: ResponseInfo,
            ) {
                // Clearing the zone items lets the suggestions take the place of nearby zones in
                // the shared list.
                zonesViewAdapter.items = null
                suggestionAdapter?.items = suggestions
                println(suggestions)
                // History is requested on every suggestion answer; with searchService null this
                // step is skipped.
                searchService?.loadResults(
                    object : ResultCallback<List<ParkingRecord>> {
                        // A failed history load is ignored, and the suggestions stay shown on
                        // their own.
                        override fun onError(e: Exception) {
                        }

                        override fun onComplete(result: List<ParkingRecord>) {
                            if (!result.isEmpty()) {
                                // The history adapter goes to concatAdapter only when at least one
                                // record was loaded.
                                historyAdapter?.let { concatAdapter?.addAdapter(it) }
                                historyAdapter?.items = result
                            }
                        }
                    },
                )
                // Arriving suggestions end the loading state in the view model, as zone results
                // do.
                findParkingViewModel.isLoading(false)
                // "is_value_found" is logged as the string "true" or "false", not as a boolean.
                analytics.logEvent(
                    "find_parking_search_request",
                    bundleOf(
                        "searched_value" to responseInfo.request.query,
                        "is_value_found" to suggestions.isNotEmpty().toString(),
                    ),
                )
                // An empty answer shows the empty state with the message of the current mode.
                if (suggestions.isEmpty()) {
                    updateResultsVisibility(showEmpty = true)
                } else {
                    updateResultsVisibility(showResults = true)
                }
            }

            // A tapped suggestion has resolved to one place: the map centres there, and the zones
            // near that point load through the view model.
            override fun onResult(
                suggestion: Suggestion,
                result: SearchResult,
                responseInfo: ResponseInfo,
            ) {
                findParkingViewModel.updateSearchPoint(result.point)
                prepareForDetails()
            }
        }

    private fun onSearchEditorAction(i: Int) {
        // Every editor action except DONE drops focus from the field. The observer is registered
        // in onCreate, so it can fire before bindViews assigns searchEditText; the isInitialized
        // check covers that window.
        if (i != EditorInfo.IME_ACTION_DONE && ::searchEditText.isInitialized) {
            searchEditText.clearFocus()
        }
    }

    /**
     * Zone results come from both nearby and zone number searches. Only SUCCESS with data touches
     * the adapter; a SUCCESS with null data changes nothing.
     */
    private fun onZonesResource(resource: Resource<List<Zone>>) {
        when (resource.status) {
            Status.SUCCESS -> {
                resource.data?.let { zones ->
                    val suggestions = suggestionAdapter
                    val history = historyAdapter
                    // Both adapters exist only with search on. In that case the address rows are
                    // cleared and the history section leaves the list, so zone results stand
                    // alone.
                    if (suggestions != null && history != null) {
                        suggestions.items = null
                        concatAdapter?.removeAdapter(history)
                    }
                    // Distance stays off until the distance LiveData holds a value.
                    val isDistanceEnabled = findParkingViewModel.distanceEnabled().value ?: false
                    // The flag reflects the last search kind: on after a point search, off after a
                    // text search.
                    zonesViewAdapter.setDistanceEnabled(isDistanceEnabled)
                    zonesViewAdapter.submitZones(zones)
                    findParkingViewModel.isLoading(false)
                    if (zones.isEmpty()) {
                        updateResultsVisibility(showEmpty = true)
                    } else {
                        updateResultsVisibility(showResults = true)
                    }
                }
            }

            // The error text and retry action are chosen by buildFailureMessage for the current
            // mode.
            Status.ERROR -> updateResultsVisibility(showError = true)
            Status.LOADING -> updateResultsVisibility(showLoading = true)
        }
    }

    // Clears the search field and returns to the filter mode.
    private fun resetSearch() {
        // Resetting restores the filter mode and the half-expanded sheet before clearing the text.
        // The text watcher then sees an empty string.
        nearbyZonesBottomSheetContentBinding.emptyBlock.cancelSearchButton
            .visibility = View.GONE
        findParkingViewModel.modeLiveData.value = SearchMode.FILTER
        findParkingViewModel.bottomSheetState(BottomSheetBehavior.STATE_HALF_EXPANDED)
        updateSearchHint(false)
        searchEditText.setText("")
        searchEditText.clearFocus()
    }

    /**
     * Returns null when there is no activity, no fragment tagged "f0", or that fragment has no
     * view yet.
     */
    private val mapFragmentView: View?
        get() =
            this.activity
                ?.supportFragmentManager
                ?.findFragmentByTag("f0")
                ?.view

    /**
     * FILTER and SEARCH share the city title; address search has its own title, without the city.
     */
    private fun applyModeHint(mode: SearchMode) {
        when (mode) {
            SearchMode.FILTER, SearchMode.SEARCH ->
                nearbyZonesBottomSheetContentBinding.titleText.text =
                    getString(
                        R.string.find_parking_title,
                        findParkingViewModel.getCityName(activity as Context),
                    )
            SearchMode.SEARCH_BY_ADDRESS ->
                nearbyZonesBottomSheetContentBinding.titleText.text =
                    getString(
                        R.string.find_parking_search_title,
                    )
        }
    }

    /**
     * Called for every change that leaves non-digit text, and by the address retry, so one request
     * may start per keystroke.
     */
    private fun searchAddress(query: String) {
        // Holds the first geocoded address near the last location, if any; its country code limits
        // the search.
        var country: Address? = null
        val location: Location? = findParkingViewModel.userLocationTracker.value
        val geoCoder =
            this.context?.let {
                Geocoder(
                    it,
                    Locale.getDefault(),
                )
            }
        // A country filter is built only when a last location is known and the geocoder returns at
        // least one address. Otherwise countries is null.
        // The geocoder asks the network; when that fails, the search runs without a country filter.
        location?.let { loc ->
            try {
                geoCoder?.getFromLocation(loc.latitude, loc.longitude, 1)?.let { addresses ->
                    country = addresses.firstOrNull()
                }
            } catch (e: IOException) {
            }
        }
        // The filter is built from that single address; a country code of CA gives one
        // CountryFilter("CA").
        val countries = country?.let { listOf(CountryFilter(it.countryCode)) }
        // Asks for at most 20 results within 500 metres of the last location; with no location,
        // the point is null.
        val params =
            SearchParams(
                location = location?.let { Point.fromLngLat(it.longitude, it.latitude) },
                countries = countries,
                maxResults = 20,
                radiusMeters = 500,
            )
        // The previous search is cancelled, so only the latest one answers; onDestroy cancels it.
        currentSearchTask?.cancel()
        // With searchUseCase null, this stays null and no request is sent.
        currentSearchTask =
            searchUseCase?.search(
                query,
                params,
                suggestionCallback,
            )
        // The row offering to search the typed text is hidden while address results are pending.
        searchSuggestion.visibility = View.GONE
        // The mode is set before the loading state, so a later empty or error state uses the
        // address wording and the title switches through modeObserver.
        findParkingViewModel.modeLiveData.value = SearchMode.SEARCH_BY_ADDRESS
        updateResultsVisibility(showLoading = true)
    }

    /**
     * Peek and expanded heights both equal the root height minus the overlay. For example, a root
     * of 900 px with a 300 px overlay gives 600 px for both.
     */
    private fun setupBottomSheetHeight() {
        // Heights are read after the first layout, when the root and the overlay have their sizes.
        nearbyZonesBottomSheetContentBinding.root.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Measure only once, on the first layout pass
                    nearbyZonesBottomSheetContentBinding.root.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    val rootHeight = nearbyZonesBottomSheetContentBinding.root.height
                    val overlayHeight = nearbyZonesBottomSheetContentBinding.overlayLayout.height
                    val contentHeight = rootHeight - overlayHeight

                    findParkingViewModel.setPeekHeight(contentHeight)
                    findParkingViewModel.setExpandedHeight(contentHeight)
                }
            },
        )
    }

    /**
     * Wired only when bindViews found the button in the map fragment's view.
     */
    private fun setupLocationButton() {
        locationButton?.setOnClickListener {
            onLocationButtonClick(it)
        }
    }

    /**
     * The sheet drops to half-expanded before any search starts.
     */
    private fun onLocationButtonClick(
        @Suppress("UNUSED_PARAMETER") view: View,
    ) {
        findParkingViewModel.bottomSheetState(BottomSheetBehavior.STATE_HALF_EXPANDED)
        // A fresh location is requested only with location permission and network location on.
        // Otherwise the view model's cached location is used, and nothing happens if that is null.
        if (PermissionHelper.hasLocationPermission(requireContext()) &&
            requireContext().isNetworkLocationEnabled()
        ) {
            // The success callback can deliver a null location, for example when the fused
            // provider has no fix yet; such results are dropped.
            fusedLocationProviderClient.lastLocation.addOnSuccessListener { location: Location? ->
                location?.let {
                    onLocation(location)
                }
            }
        } else {
            findParkingViewModel.userLocationTracker.value?.let {
                findParkingViewModel.searchNearby(it)
            }
        }
    }

    /**
     * The nearby search uses the view model's current viewport radius.
     */
    private fun onLocation(location: Location) {
        // Submit search request
        findParkingViewModel.searchNearby(location)
    }

    /**
     * When visible, shows the cancel button, the title and the row that offers to search the typed
     * text; tapping that row submits it through onSuggestionClick.
     */
    private fun updateSearchHint(
        isVisible: Boolean,
        query: String = "",
    ) {
        if (isVisible) {
            nearbyZonesBottomSheetContentBinding.emptyBlock.cancelSearchButton.visibility = View.VISIBLE
            nearbyZonesBottomSheetContentBinding.titleText.visibility = View.VISIBLE
            searchSuggestion.visibility = View.VISIBLE
            searchSuggestion
                .findViewById<TextView>(R.id.search_hint_text)
                ?.text = buildSearchHint(query)
        } else {
            // Hiding leaves the cancel button as it is; resetSearch hides it separately.
            searchSuggestion.visibility = View.GONE
            nearbyZonesBottomSheetContentBinding.titleText.visibility = View.GONE
        }
    }

    /**
     * At most one flag takes effect, checked in the order results, empty, error, loading;
     * showEmpty and showError together give the empty state. With every flag false, the list is
     * shown.
     */
    private fun updateResultsVisibility(
        showResults: Boolean = false,
        showEmpty: Boolean = false,
        showError: Boolean = false,
        showLoading: Boolean = false,
    ) {
        // Hide all views first
        retryView?.visibility = View.GONE
        suggestionLoadingView?.visibility = View.GONE
        loadingView?.visibility = View.GONE
        // Zone and search callbacks are wired in onCreate and can arrive before onViewCreated
        // binds these lateinit views. In that case only the nullable views are hidden and nothing
        // is shown.
        if (::recyclerView.isInitialized && ::failureEmptyState.isInitialized) {
            recyclerView.visibility = View.GONE
            failureEmptyState.visibility = View.GONE

            // Show the requested view
            when {
                showResults -> {
                    recyclerView.visibility = View.VISIBLE
                    // Only SEARCH mode brings the title back for results; the other modes leave it
                    // as it was.
                    if (findParkingViewModel.modeLiveData.value == SearchMode.SEARCH) {
                        nearbyZonesBottomSheetContentBinding.titleText.visibility = View.VISIBLE
                    }
                }
                showEmpty -> {
                    failureEmptyState.visibility = View.VISIBLE
                    // The empty message names what was searched: the city and typed text for
                    // SEARCH, only the typed text for an address, and only the city otherwise.
                    val message =
                        when (findParkingViewModel.modeLiveData.value) {
                            SearchMode.SEARCH ->
                                getString(
                                    R.string.find_parking_failure_search_message,
                                    findParkingViewModel.getCityName(activity as Context),
                                    searchEditText.text,
                                )
                            SearchMode.SEARCH_BY_ADDRESS ->
                                getString(
                                    R.string.find_parking_failure_search_by_address_message,
                                    searchEditText.text,
                                )
                            else ->
                                getString(
                                    R.string.find_parking_failure_not_found_message,
                                    findParkingViewModel.getCityName(activity as Context),
                                )
                        }
                    nearbyZonesBottomSheetContentBinding.headerBlock.headerMessage.text = message
                    // In the empty state, suggestionLoadingView is shown as well as the empty
                    // message.
                    suggestionLoadingView?.visibility = View.VISIBLE
                    nearbyZonesBottomSheetContentBinding.titleText.visibility = View.GONE
                }
                // Errors keep the list hidden and show the retry view with the mode's message.
                showError -> {
                    failureEmptyState.visibility = View.VISIBLE
                    nearbyZonesBottomSheetContentBinding.headerBlock.messageText.text =
                        findParkingViewModel.modeLiveData.value?.let { buildFailureMessage(it) }
                    retryView?.visibility = View.VISIBLE
                }
                showLoading ->
                    loadingView?.visibility = View.VISIBLE
                else -> recyclerView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Creates the address search use case, the history service and the two extra adapters, and
     * adds the subscriptions to their taps to the fragment's disposables.
     */
    private fun setupRxStreams() {
        // Runs from onCreate only when search is enabled. zonesViewAdapter must already exist,
        // because the ConcatAdapter below includes it.
        searchUseCase = SearchUseCase.create(SearchRequest())
        searchService = SearchServiceProvider.instance().create()

        suggestionAdapter = SuggestionAdapter()
        // A tapped suggestion is resolved by the use case, and the answer comes back through
        // onResult.
        disposables.addDisposable(
            suggestionAdapter?.clicks()?.subscribe { result: Suggestion ->
                searchUseCase?.selectSuggestion(result, suggestionCallback)
            },
        )

        val title = getString(R.string.find_parking_fragment_search_history_header)
        historyAdapter = HeaderedRecordAdapter(title)
        // A tapped history record moves the search point, so the map centres on it and the zones
        // near it load.
        disposables.addDisposable(
            historyAdapter?.clicks()?.subscribe { result: ParkingRecord ->
                findParkingViewModel.updateSearchPoint(result.point)
            },
        )

        // List order is nearby zones, then suggestions, then search history.
        concatAdapter = ConcatAdapter(zonesViewAdapter, suggestionAdapter, historyAdapter)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // bindViews must run before setupRecyclerView, which reads searchEditText. The text
        // watcher is added afterwards, so text already in the field is searched once, by
        // setupRecyclerView.
        bindViews()
        setupRecyclerView()
        setupListeners()
        setupBottomSheetHeight()
    }

    /**
     * Assigns the lateinit views that the visibility and hint methods read, and sets the title and
     * hint with the city name.
     */
    private fun bindViews() {
        searchEditText = nearbyZonesBottomSheetContentBinding.emptyBlock.searchZonesEditText

        // When search is disabled, the field keeps the input type set by the layout.
        if (findParkingViewModel.isSearchEnabled()) {
            searchEditText.inputType = InputType.TYPE_CLASS_TEXT
        }

        loadingView = nearbyZonesBottomSheetContentBinding.progressBar
        searchSuggestion = nearbyZonesBottomSheetContentBinding.footerBlock.searchSuggestionContainer
        failureEmptyState = nearbyZonesBottomSheetContentBinding.headerBlock.failureEmptyState
        retryView = nearbyZonesBottomSheetContentBinding.headerBlock.retryView
        suggestionLoadingView = nearbyZonesBottomSheetContentBinding.headerBlock.suggestionLoadingView
        filterButton = nearbyZonesBottomSheetContentBinding.headerBlock.filterButton

        val cityName = findParkingViewModel.getCityName(activity as Context)
        nearbyZonesBottomSheetContentBinding.titleText.text =
            getString(
                R.string.find_parking_title,
                cityName,
            )
        nearbyZonesBottomSheetContentBinding.emptyBlock.searchZonesEditText.hint =
            getString(
                R.string.find_parking_search_zones_hint,
                cityName,
            )

        // Without the map view, locationButton stays null and the location click is never wired.
        mapFragmentView?.let {
            // The button lives in the view of the fragment tagged "f0", not in this sheet.
            locationButton = it.findViewById(R.id.OAMTPL_my_location)
            setupLocationButton()
        }
    }

    /**
     * The touch listener expands the sheet or clears the search, the hint row submits a zone
     * search, and the text watcher routes each change to a search.
     */
    private fun setupListeners() {
        nearbyZonesBottomSheetContentBinding.emptyBlock.cancelSearchButton.setOnClickListener {
            onCancelClick(it)
        }
        searchEditText.setOnTouchListener { view, event ->
            onSearchTouch(view, event)
        }
        searchSuggestion.setOnClickListener {
            onSuggestionClick(it)
        }
        searchEditText.addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                // Runs on each change, including the empty text set by resetSearch; "123" searches
                // zones through the view model, while "12 Main" goes to the address search.
                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {
                    s?.let {
                        if (it.isNotEmpty()) {
                            updateSearchHint(true, it.toString())
                        } else {
                            updateSearchHint(false)
                        }
                        // TextUtils.isDigitsOnly returns true for an empty sequence, so clearing
                        // the field calls searchPostalCode with an empty string.
                        if (TextUtils.isDigitsOnly(it)) {
                            findParkingViewModel.searchPostalCode(it.toString())
                        } else {
                            searchAddress(it.toString())
                        }
                    }
                }
            },
        )
    }

    private fun onCancelClick(
        @Suppress("UNUSED_PARAMETER") view: View,
    ) {
        resetSearch()
        analytics.logEvent("\u00a0find_parking_search_field_cancel")
    }

    /**
     * Every lift expands the sheet fully, and a lift within five right paddings of the right edge
     * also resets the search. With a width of 1000 px and a right padding of 48 px, any x of 760
     * or more resets.
     */
    private fun onSearchTouch(
        view: View,
        event: MotionEvent,
    ): Boolean {
        // A tap is handled once, when the finger lifts.
        if (event.action != MotionEvent.ACTION_UP) return false
        findParkingViewModel.bottomSheetState(BottomSheetBehavior.STATE_EXPANDED)
        view.requestFocus()
        // A touch near the end of the field clears the search
        if (event.x >= (view.width - view.paddingRight * 5)) {
            resetSearch()
        } else {
            analytics.logEvent("find_parking_search_field_tapped")
        }
        // Returning false lets the EditText still handle the touch, for cursor placement and the
        // keyboard.
        return false // Don't consume the event
    }

    /**
     * Submits the typed text as a SEARCH-mode zone query and logs it.
     */
    private fun onSuggestionClick(
        @Suppress("UNUSED_PARAMETER") view: View,
    ) {
        findParkingViewModel.submitSearch(searchEditText.text.toString())
        analytics.logEvent(
            "find_parking_search_field_value_searched",
            bundleOf("SearchedValue" to searchEditText.text),
        )
    }

    /**
     * Runs for each new view; the adapters survive from onCreate, so the new list shows what they
     * already hold.
     */
    private fun setupRecyclerView() {
        viewManager = LinearLayoutManager(activity as Context)
        recyclerView = nearbyZonesBottomSheetContentBinding.recyclerView
        recyclerView.layoutManager = viewManager
        // With search disabled, concatAdapter is null and only nearby zones are shown.
        recyclerView.adapter = concatAdapter ?: zonesViewAdapter
        recyclerView.itemAnimator = null // Disable animations

        // When the field already holds text, that search is repeated instead of showing the cached
        // zones.
        if (searchEditText.text.isNotEmpty()) {
            if (TextUtils.isDigitsOnly(searchEditText.text)) {
                findParkingViewModel.searchPostalCode(searchEditText.text.toString())
            } else {
                searchAddress(searchEditText.text.toString())
            }
            nearbyZonesBottomSheetContentBinding.emptyBlock.cancelSearchButton.visibility = View.VISIBLE
            updateSearchHint(true, searchEditText.text.toString())
        } else {
            // If the zones LiveData holds no data yet, the visibility state is left unchanged.
            val zones = findParkingViewModel.zones.value
            zones?.data?.let {
                zonesViewAdapter.submitZones(it)
                if (it.isEmpty()) {
                    updateResultsVisibility(showEmpty = true)
                } else {
                    updateResultsVisibility(showResults = true)
                }
            }
        }
    }

    /**
     * With a city name of Springfield and the query 12, this gives: Search for Springfield "12".
     */
    private fun buildSearchHint(query: String): String {
        val cityName = findParkingViewModel.getCityName(activity as Context)
        return "Search for $cityName \"$query\""
    }

    /**
     * This also sets the filterButton click handler for the given mode, in addition to building
     * the text.
     */
    private fun buildFailureMessage(mode: SearchMode): String =
        when (mode) {
            SearchMode.FILTER -> {
                filterButton?.setOnClickListener { onFilterRetryClick(it) }
                "Your request for ${findParkingViewModel.getCityName(activity as Context)} \"${searchEditText.text}\" has failed."
            }
            SearchMode.SEARCH -> {
                filterButton?.setOnClickListener { onSearchRetryClick(it) }
                getString(R.string.find_parking_failure_generic_message)
            }
            SearchMode.SEARCH_BY_ADDRESS -> {
                filterButton?.setOnClickListener { onAddressRetryClick(it) }
                "Your request for ${findParkingViewModel.getCityName(activity as Context)} \"${searchEditText.text}\" has failed."
            }
        }

    /**
     * Text made only of spaces counts as blank.
     */
    private fun onFilterRetryClick(
        @Suppress("UNUSED_PARAMETER") view: View,
    ) {
        // A blank field falls back to a nearby search from the last known location. If that is
        // null, nothing happens.
        if (!searchEditText.text.isBlank()) {
            findParkingViewModel.submitSearch(searchEditText.text.toString())
            analytics.logEvent(
                "find_parking_search_field_value_searched",
                bundleOf(
                    "SearchedValue" to searchEditText.text,
                ),
            )
        } else {
            findParkingViewModel.userLocationTracker.value?.let {
                findParkingViewModel.searchNearby(it)
            }
        }
    }

    /**
     * Reposts the view model's last query, reloading the same zone search.
     */
    private fun onSearchRetryClick(
        @Suppress("UNUSED_PARAMETER") view: View,
    ) {
        findParkingViewModel.retryLastSearch()
    }

    /**
     * Runs the address search again with the field's current text.
     */
    private fun onAddressRetryClick(
        @Suppress("UNUSED_PARAMETER") view: View,
    ) {
        searchAddress(searchEditText.text.toString())
    }

    /**
     * The status view's retry repeats the last zone query, not an address search.
     */
    override fun onRetry(): Unit = findParkingViewModel.retryLastSearch()

    /**
     * Runs before any view exists, so the observers use the fragment as their owner and stay
     * registered across view recreation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(requireActivity())
        // The mode is set before modeObserver is attached, so the first value it delivers is
        // FILTER.
        findParkingViewModel.modeLiveData.value = SearchMode.FILTER
        findParkingViewModel.zones.reObserve(this, zonesObserver)
        // Search state values only drop focus from the field; see onSearchEditorAction.
        findParkingViewModel.searchStateLiveData().observe(
            this,
            searchStateObserver,
        )
        findParkingViewModel.modeLiveData.observe(
            this,
            modeObserver,
        )

        // Passed to the zone adapter when it is built.
        val cityName = findParkingViewModel.getCityName(activity as Context)
        // Must be created before setupRxStreams, which builds the ConcatAdapter around it.
        zonesViewAdapter = NearbyZonesAdapter(cityName)

        // A tapped zone is selected, the details sheet is raised from hidden when needed, and the
        // details state is posted.
        disposables.addDisposable(
            zonesViewAdapter.clicks().subscribe { zone ->
                findParkingViewModel.selectZone(zone.id)
                // Null before any details sheet state has been set, in which case the sheet is not
                // raised here.
                val currentState = findParkingViewModel.zoneDetailsSheetState().value
                // A hidden sheet is raised to half-expanded before the zone details sheet is
                // requested.
                if (currentState == BottomSheetBehavior.STATE_HIDDEN) {
                    findParkingViewModel.setZoneDetailsSheetState(BottomSheetBehavior.STATE_HALF_EXPANDED)
                }
                findParkingViewModel.selectZone(zone.id)
                findParkingViewModel.setZoneDetailsVisible(true)
                findParkingViewModel.setUiState(FindParkingViewModel.UiState.SHOW_ZONE_DETAILS_BOTTOM_SHEET)
            },
        )

        // The search adapters and use cases exist only when search is enabled. Every later use of
        // them is null-safe.
        if (findParkingViewModel.isSearchEnabled()) {
            setupRxStreams()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Created on each onCreateView, and onViewCreated then binds the views from this newest
        // binding.
        nearbyZonesBottomSheetContentBinding = ListScreenBinding.inflate(inflater, container, false)
        return nearbyZonesBottomSheetContentBinding.root
    }

    override fun onDestroy() {
        // Cancelling before super.onDestroy keeps a pending search from calling back into a
        // destroyed fragment.
        currentSearchTask?.cancel()
        super.onDestroy()
    }

    /**
     * Decides the title, the empty and error messages, and which retry the filter button runs.
     */
    enum class SearchMode {
        FILTER,
        SEARCH,
        SEARCH_BY_ADDRESS,
    }

    companion object
}
