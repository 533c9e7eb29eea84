/*
 * Every search becomes a Query posted to one LiveData, and zones switches to the repository's
 * search or nearby load for it, so observers see the latest query's result. Map rests feed
 * viewportRadius, which sets the radius of later point searches; once after each
 * updateUserLocation, it also starts a nearby search itself. Selection setters save the previous
 * value before writing the new one. The sheet and map flags are plain LiveData or fields that the
 * find-parking fragments set and read.
 */
package app.findparking

import android.content.Context
import android.location.Location
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import bottomsheet.BottomSheetUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.CameraState
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import config.MapConfig
import config.PoiCategory
import io.parking.core.R
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.user.User
import io.parking.core.data.zone.Zone
import io.parking.core.data.zone.ZoneRepository
import javax.inject.Inject

/**
 * The find-parking screens' shared state: the zones of the current search (near a point, or by number, postal
 * code or name), the selection on the map, the sheets shown and their states, and the map's configuration.
 */
class FindParkingViewModel @Inject constructor(private val zoneRepository: ZoneRepository) : ViewModel() {
    /**
     * setUiState posts these; only SHOW_NEARBY_ZONES_BOTTOM_SHEET also runs the nearby sheet's
     * registered block.
     */
    enum class UiState {
        NEARBY_ZONES_BOTTOM_SHEET_CONTAINER_VIEW_LOADED,
        SHOW_NEARBY_ZONES_BOTTOM_SHEET,
        SHOW_ZONE_DETAILS_BOTTOM_SHEET,
        SHOW_POI_DETAILS_BOTTOM_SHEET,
        SHOW_OVERLAPPING_BOTTOM_SHEET,
    }

    /**
     * Selects which flag setLocationPermission writes: the app permission or the device location
     * services.
     */
    enum class PermissionType { PERMISSION, SERVICES }

    /** Zones near [point] within [radius] metres, or matching [text]. */
    private class Query(val point: Point?, val radius: Int, val text: String?)

    /**
     * Posting any value, even the same object again, makes zones load anew for it.
     */
    private val query = MutableLiveData<Query>()
    /**
     * True for point searches and false for text searches. It is set before the query, so zone
     * observers read the matching flag.
     */
    private val distanceEnabled = MutableLiveData(false)
    /**
     * In metres; DEFAULT_RADIUS until the map first reports a viewport radius.
     */
    private var radius = DEFAULT_RADIUS
    /**
     * The last point query, kept so that an emptied search field can return to it.
     */
    private var lastNearby: Query? = null
    /**
     * One-shot flag: set by updateUserLocation and cleared by the next viewport radius, whether or
     * not a search ran.
     */
    private var followCamera = false

    /**
     * A query with text searches by that text and ignores point and radius. Every other query
     * comes from searchAt, so its point is always set.
     */
    val zones: LiveData<Resource<List<Zone>>> = Transformations.switchMap(query) { q ->
        q.text?.let { zoneRepository.search(it) } ?: zoneRepository.nearby(q.point!!, q.radius)
    }
    /**
     * status is the same LiveData as zones, seen without the element type.
     */
    @Suppress("UNCHECKED_CAST")
    val status = zones as LiveData<Resource<*>>
    /**
     * Filled only through setZones and kept apart from the search results in zones.
     */
    val mapZones = MutableLiveData<Resource<List<Zone>>>()
    /**
     * Holds a Resource with no data whose status is LOADING or SUCCESS, written by isLoading.
     */
    val loading = MutableLiveData<Resource<*>>()
    val user: LiveData<User> = MutableLiveData()
    /**
     * The repository is asked on the first read only; later reads get the same LiveData.
     */
    val mapConfig: LiveData<Resource<MapConfig>> by lazy { zoneRepository.mapConfig() }

    /**
     * The last location given to updateUserLocation; updateCamera centres on it.
     */
    val userLocationTracker = MutableLiveData<Location?>()
    /** Half the map's diagonal in metres, posted when the map comes to rest: the radius of map searches. */
    val viewportRadius = MutableLiveData<Int>()
    /**
     * Set when a point is picked or navigated to, for the map to centre on.
     */
    val centerPoiPoint = MutableLiveData<Point>()
    val uiState = MutableLiveData<UiState>()
    val recenterButton = MutableLiveData<Boolean>()
    val permissionGranted = MutableLiveData<Boolean>()
    val servicesLocation = MutableLiveData<Boolean>()
    val permissionLocation = MutableLiveData<Boolean>()
    val modeLiveData = MutableLiveData<NearbyZonesFragment.SearchMode>()
    private val searchState = MutableLiveData<Int>()

    val selectedZone = MutableLiveData<Zone?>()
    val selectedFeature = MutableLiveData<Feature?>()
    /**
     * The value selectedZone held before its last write, even when that write repeated the same
     * zone.
     */
    var lastSelectedZone: Zone? = null
        private set
    var lastSelectedFeature: Feature? = null
        private set
    var lastCameraState: CameraState? = null
        private set
    /**
     * Whether a POI feature is selected; onPoiSheetHidden reports and clears it.
     */
    private var featureSelected = false
    private var selectedFeatureId = 0L
    private val overlappingIds = MutableLiveData<List<Long>>()

    private val nearbySheetState = MutableLiveData<Int>()
    private val peekHeight = MutableLiveData<Int>()
    private val contentVisible = MutableLiveData(true)
    private var expandedHeight = 0
    val poiSheetState = MutableLiveData<Int?>()
    val overlappingSheetState = MutableLiveData<Int?>()
    private val zoneDetailsSheetState = MutableLiveData<Int>()
    private var zoneDetailsVisible = false
    /**
     * The nearby sheet's block. At most one is registered, and it is dropped when its owner is
     * destroyed.
     */
    private var onShowNearbyZones: (() -> Unit)? = null
    val pagerSwipeEnabled = MutableLiveData<Boolean>()

    private var evChargingEnabled = false
    private var evStation: Boolean? = null
    private var poiEnabled = false
    private var availabilityEnabled = false
    private var showChargingFilter = false
    private var chargingPaymentEnabled = false
    private var regionCode: String? = null
    private var occupancyRefreshInterval = 0L
    private var occupancyZoneFilter = 0L
    private var availabilityPoiSource: GeoJsonSource? = null
    var legendPins = emptyList<PoiCategory>()
        private set
    /**
     * True until setPoiEnabled(true) is called.
     */
    val isLegendDisabled get() = !poiEnabled
    var legendExpanded: Boolean? = null

    /**
     * Each viewport radius is stored before the search runs, so the search uses it. After
     * updateUserLocation(loc), a map rest posting 2400 searches 2400 m around loc, and the next
     * rest only stores its radius.
     */
    init {
        viewportRadius.observeForever { r ->
            radius = r
            val location = userLocationTracker.value
            if (followCamera && location != null) searchNearby(location)
            followCamera = false
        }
    }

    private fun find(q: Query, mode: NearbyZonesFragment.SearchMode?) {
        distanceEnabled.value = q.text == null
        // A null mode, which point searches pass, keeps the mode already shown.
        mode?.let { modeLiveData.value = it }
        query.value = q
    }

    private fun Location.point() = Point.fromLngLat(longitude, latitude)

    fun searchNearby(location: Location) = searchAt(location.point())

    /**
     * Uses the radius current at the call and remembers the query as lastNearby.
     */
    private fun searchAt(point: Point) = Query(point, radius, null).let { lastNearby = it; find(it, null) }

    /** Zone numbers and postal codes as they are typed; an empty field brings the last nearby zones back. */
    fun searchPostalCode(text: String) {
        // An empty field with no earlier point search does nothing. Otherwise the same query
        // object is posted again, so nearby zones reload with their original radius, in FILTER
        // mode.
        if (text.isNotEmpty()) submitSearch(text) else lastNearby?.let { find(it, NearbyZonesFragment.SearchMode.FILTER) }
    }

    /**
     * Text queries carry no point and a radius of 0.
     */
    fun submitSearch(text: String) = find(Query(null, 0, text), NearbyZonesFragment.SearchMode.SEARCH)

    /**
     * Posts the current query again to reload it; before any search there is nothing to repeat.
     */
    fun retryLastSearch() {
        query.value?.let { query.value = it }
    }

    /** A picked address or record: the map centres on it and the list shows the zones near it. */
    fun updateSearchPoint(point: Point) {
        centerPoiPoint.value = point
        searchAt(point)
    }

    /** Centres the map on [location] and shows the zones near it. */
    fun navigateToLocation(location: Location) {
        centerPoiPoint.value = location.point()
        searchNearby(location)
    }

    /** Where the map looks while no sheet covers it: the next map rest searches there. */
    fun updateUserLocation(location: Location) {
        userLocationTracker.value = location
        followCamera = true
    }

    /**
     * Centres on the tracked location at zoom 16 unless another zoom is given.
     */
    fun updateCamera(map: MapboxMap, zoom: Double = DEFAULT_ZOOM) =
        map.setCamera(CameraOptions.Builder().center(userLocationTracker.value?.point()).zoom(zoom).build())

    fun updateCameraState(state: CameraState) {
        lastCameraState = state
    }

    /** A cluster tap zooms in two levels on the tap. */
    fun getCenterPoint(point: Point, state: CameraState) =
        CameraOptions.Builder().center(point).zoom(state.zoom + 2).bearing(state.bearing).pitch(state.pitch).build() to 600L

    /**
     * The provider name is "default", and only latitude and longitude are set.
     */
    fun createLocation(latitude: Double, longitude: Double) = Location("default").apply {
        this.latitude = latitude
        this.longitude = longitude
    }

    fun distanceEnabled(): LiveData<Boolean> = distanceEnabled
    fun searchStateLiveData(): LiveData<Int> = searchState
    fun setZones(zones: Resource<List<Zone>>) {
        mapZones.value = zones
    }

    /**
     * Posts status only, with no data: LOADING while true, SUCCESS once false.
     */
    fun isLoading(loading: Boolean) {
        this.loading.value = Resource<Nothing>(if (loading) Status.LOADING else Status.SUCCESS)
    }

    /**
     * Always true, so NearbyZonesFragment always builds its search adapters.
     */
    fun isSearchEnabled() = true

    fun getCityName(context: Context): String = context.getString(R.string.city_name)

    /**
     * permissionLocation is true only when both flags are true, and a flag never set counts as
     * false. Granting the permission before any services value has been set therefore gives false.
     */
    fun setLocationPermission(granted: Boolean, type: PermissionType) {
        (if (type == PermissionType.PERMISSION) permissionGranted else servicesLocation).value = granted
        permissionLocation.value = permissionGranted.value == true && servicesLocation.value == true
    }

    /** The page switch to a started session follows the payment and notification flows (see FindParkingFragment). */
    fun checkIfUserHasSession() = Unit

    fun setUiState(state: UiState) {
        uiState.value = state
        if (state == UiState.SHOW_NEARBY_ZONES_BOTTOM_SHEET) onShowNearbyZones?.invoke()
    }

    /** The nearby sheet shows its content now that it is ready, and again each time it is shown while its view ([owner]) lives. */
    fun setOnShowNearbyZones(owner: LifecycleOwner, block: () -> Unit) {
        // A newer block replaces the older one. The destroy observer compares blocks by identity,
        // so destroying an old owner leaves a newer block in place. The block also runs once
        // immediately.
        onShowNearbyZones = block
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY && onShowNearbyZones === block) onShowNearbyZones = null })
        block()
    }

    /**
     * Looks the id up in the current results; with zones 3 and 8 loaded, selectZone(5) selects
     * null.
     */
    fun selectZone(id: Long) = pickZone(zones.value?.data?.find { it.id == id })

    fun deselectZone() = pickZone(null)

    private fun pickZone(zone: Zone?) {
        // The previous selection is saved before the new one is posted, so observers of
        // selectedZone can read it from lastSelectedZone.
        lastSelectedZone = selectedZone.value
        selectedZone.value = zone
    }

    fun setSelectedFeature(feature: Feature?) {
        lastSelectedFeature = selectedFeature.value
        selectedFeature.value = feature
    }

    fun setFeatureSelected(selected: Boolean) {
        featureSelected = selected
    }

    fun setSelectedFeatureId(id: Long) {
        selectedFeatureId = id
    }

    /** The POI sheet is hidden: the selection ends, and [callback] hears whether one was open. */
    fun onPoiSheetHidden(callback: (Boolean) -> Unit) {
        val wasSelected = featureSelected
        featureSelected = false
        // Clearing the feature also moves the old one into lastSelectedFeature.
        setSelectedFeature(null)
        callback(wasSelected)
    }

    /** Runs [block] for a map the user moved with nothing selected on it. */
    fun onUserMap(block: () -> Unit) {
        if (selectedZone.value == null && selectedFeature.value == null) block()
    }

    /**
     * overlappingZones recomputes from each new list, using the zones loaded at that moment; ids
     * not among those zones are dropped.
     */
    fun setOverlappingPoiIds(ids: List<Long>) {
        overlappingIds.value = ids
    }

    /** The zones of the last search whose ids the overlapping features carry. */
    fun overlappingZones(): LiveData<Resource<List<Zone>>> = Transformations.map(overlappingIds) { ids ->
        Resource.success(zones.value?.data.orEmpty().filter { it.id in ids })
    }

    /**
     * Returns the MutableLiveData itself, so callers can write it as well as observe it.
     */
    fun nearbyZonesSheetState() = nearbySheetState
    fun bottomSheetState(state: Int) {
        nearbySheetState.value = state
    }

    /**
     * Half-expanded when shown, hidden otherwise.
     */
    fun setNearbySheetVisible(visible: Boolean) =
        bottomSheetState(if (visible) BottomSheetBehavior.STATE_HALF_EXPANDED else BottomSheetBehavior.STATE_HIDDEN)

    fun nearbyZonesPeekHeight(): LiveData<Int> = peekHeight
    fun setPeekHeight(height: Int) {
        peekHeight.value = height
    }

    fun setExpandedHeight(height: Int) {
        expandedHeight = height
    }

    fun contentVisible(): LiveData<Boolean> = contentVisible
    fun setPoiSheetState(state: Int) {
        poiSheetState.value = state
    }

    fun setOverlappingSheetState(state: Int) {
        overlappingSheetState.value = state
    }

    fun zoneDetailsSheetState(): LiveData<Int> = zoneDetailsSheetState
    fun setZoneDetailsSheetState(state: Int) {
        zoneDetailsSheetState.value = state
    }

    fun setZoneDetailsVisible(visible: Boolean) {
        zoneDetailsVisible = visible
    }

    /** The height the open sheet covers: the map keeps a centred point clear of it. */
    fun setBottomSheetOffset(offset: Int) {
        // The value lives on BottomSheetUtils, not in this view model, so getBottomSheetOffset
        // returns whatever was last set there, from here or elsewhere.
        BottomSheetUtils.offset = offset
    }

    fun getBottomSheetOffset() = BottomSheetUtils.offset

    fun setPagerSwipeEnabled(enabled: Boolean) {
        pagerSwipeEnabled.value = enabled
    }

    fun hideRecenterButton() {
        recenterButton.value = false
    }

    fun evChargingEnabled() = evChargingEnabled
    fun setEvChargingEnabled(enabled: Boolean) {
        evChargingEnabled = enabled
    }

    /**
     * Null until setEvStationFlag is first called.
     */
    fun evModeSelected() = evStation
    fun setEvStationFlag(selected: Boolean) {
        evStation = selected
    }

    fun setPoiEnabled(enabled: Boolean) {
        poiEnabled = enabled
    }

    fun setAvailabilityEnabled(enabled: Boolean) {
        availabilityEnabled = enabled
    }

    fun setShowChargingFilter(show: Boolean) {
        showChargingFilter = show
    }

    fun setChargingPaymentEnabled(enabled: Boolean) {
        chargingPaymentEnabled = enabled
    }

    fun setRegionCode(code: String) {
        regionCode = code
    }

    fun setOccupancyRefreshInterval(interval: Long) {
        occupancyRefreshInterval = interval
    }

    fun postOccupancyZoneFilter(filter: Long) {
        occupancyZoneFilter = filter
    }

    fun getAvailabilityPoiSource() = availabilityPoiSource
    fun setAvailabilityPoiSource(source: GeoJsonSource) {
        availabilityPoiSource = source
    }

    fun setPoiCategories(categories: List<PoiCategory>) {
        legendPins = categories
    }

    /**
     * updateCamera zooms to DEFAULT_ZOOM by default. DEFAULT_RADIUS, in metres, serves point
     * searches until the map reports a viewport radius.
     */
    companion object {
        private const val DEFAULT_ZOOM = 16.0
        private const val DEFAULT_RADIUS = 1000
    }
}
