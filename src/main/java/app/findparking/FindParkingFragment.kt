/*
 * Shows parking and EV charging zones on a map: onCreate subscribes to the view model's LiveData,
 * onViewCreated builds the map, and map config results set bounds, style and feature flags. Zone
 * lists reach refreshZones, which waits for the style, builds images, sources and layers on the
 * first pass, and afterwards only swaps source data for the parking or EV mode. Map taps query
 * layers and pass hits to both click delegates or act on clusters. A selection is drawn by copying
 * a feature into a selected source after a pulse and cleared when the view model's selection turns
 * null.
 */
package app.findparking

import android.Manifest
import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.BounceInterpolator
import android.widget.Button
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.Observer
import base.BaseFragment
import binding.FindParkingBinding
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mapbox.android.core.permissions.PermissionsManager
import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.bindgen.Expected
import com.mapbox.common.MapboxOptions
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraBoundsOptions
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.ConstrainMode
import com.mapbox.maps.GlyphsRasterizationMode
import com.mapbox.maps.GlyphsRasterizationOptions
import com.mapbox.maps.ImageHolder
import com.mapbox.maps.MapInitOptions
import com.mapbox.maps.MapOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxLogger
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.QueriedRenderedFeature
import com.mapbox.maps.RenderedQueryGeometry
import com.mapbox.maps.RenderedQueryOptions
import com.mapbox.maps.Style
import com.mapbox.maps.TileStoreUsageMode
import com.mapbox.maps.applyDefaultParams
import com.mapbox.maps.extension.style.expressions.dsl.generated.get
import com.mapbox.maps.extension.style.expressions.dsl.generated.literal
import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.extension.style.layers.generated.symbolLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.getSource
import com.mapbox.maps.mapsOptions
import com.mapbox.maps.plugin.LocationPuck2D
import com.mapbox.maps.plugin.Plugin
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import com.mapbox.maps.plugin.animation.easeTo
import com.mapbox.maps.plugin.compass.compass
import com.mapbox.maps.plugin.gestures.OnMoveListener
import com.mapbox.maps.plugin.gestures.addOnMapClickListener
import com.mapbox.maps.plugin.gestures.addOnMoveListener
import com.mapbox.maps.plugin.gestures.gestures
import com.mapbox.maps.plugin.locationcomponent.location
import com.mapbox.maps.toCameraOptions
import com.mapbox.turf.TurfMeasurement
import config.MapConfig
import app.session.ui.getColorCompat
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.distinct
import io.parking.core.data.reObserve
import io.parking.core.data.toGeoJsonItem
import io.parking.core.data.user.User
import io.parking.core.data.zone.Zone
import io.parking.core.ui.scenes.pager.PagerActivity
import io.parking.core.ui.scenes.pager.notifications.PagerNotification
import mapview.ParkingMapView
import navigation.MainNavigationEventHandler
import payment.session.ConfirmPaymentViewModel
import app.notifications.pager.PagerNotificationHolder
import util.LocationUtils
import javax.inject.Inject

/**
 * The host activity must be a PagerActivity: the session page switch in onResume and the toolbar
 * menu both cast activity to it, and the cast throws for any other host.
 */
class FindParkingFragment : BaseFragment() {

    companion object

    /**
     * The injected members must be in place before onCreate, which builds both click delegates
     * from findParkingViewModel and subscribes to its LiveData at once.
     */
    @Inject lateinit var mainNavigationEventHandler: MainNavigationEventHandler

    @Inject lateinit var findParkingViewModel: FindParkingViewModel

    @Inject lateinit var confirmPaymentSharedViewModel: ConfirmPaymentViewModel

    /**
     * Both delegates wrap the same view model, and each feature hit or cluster leaf set from a map
     * tap is handed to both of them, one after the other.
     */
    private lateinit var poiMapDelegate: MapFeatureClickHandler
    private lateinit var findParkingMapDelegate: FindParkingMapDelegate

    /**
     * Looked up by id in the nearby sheet's view once it reports
     * NEARBY_ZONES_BOTTOM_SHEET_CONTAINER_VIEW_LOADED; they stay null before that, and the mode
     * buttons are wired only when both are found.
     */
    private var findParkingButton: MaterialButton? = null
    private var findEvStationButton: MaterialButton? = null

    /**
     * Null until initMap has run; map work is reached through mapView?, so anything triggered
     * earlier, such as an observer firing, skips its map step.
     */
    private var mapView: MapView? = null
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * The FAB, details card and recenter button come from the sheet's view like the buttons above;
     * until then showRecenterButton and showDetailsCard change nothing.
     */
    private var locationFab: FloatingActionButton? = null
    private var detailsCard: MaterialCardView? = null
    private var recenterButton: Button? = null
    /**
     * Set to true only by onStyleLoadedZones, and nothing here sets it back; it decides whether a
     * zone refresh builds every image, source and layer or only replaces source data.
     */
    private var styleLoaded = false
    /**
     * Starts true, cleared when a drag begins and set again by the first style pass when location
     * is permitted; while true, setLocationFab swaps the FAB icon and centers on the device.
     */
    private var autoCenter = true
    private val pulseAnimator = ValueAnimator()
    private var screenName = "screen_view_find_parking"

    /**
     * Replaced by each showFindParkingBottomSheet call; onUiStateChanged reads its view, which is
     * null until the committed transaction has attached and built the sheet.
     */
    private var bottomSheetFragment: NearbyZonesBottomSheetFragment? = null
    /**
     * Assigned in onCreateView, so it is usable only from onViewCreated onward; onUiStateChanged
     * and setupToolbarText read it without checks.
     */
    private lateinit var fpBinding: FindParkingBinding

    /**
     * Registered as a property initializer, so registration happens while the fragment is being
     * constructed, as the activity result API requires before the fragment is created. The request
     * counts as granted when either fine or coarse location was allowed; a key missing from the
     * result map counts as denied, and the outcome is stored in the view model under PERMISSION.
     */
    private var permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result: Map<String, Boolean> ->
            if (result[Manifest.permission.ACCESS_FINE_LOCATION] != true &&
                result[Manifest.permission.ACCESS_COARSE_LOCATION] != true
            ) {
                findParkingViewModel.setLocationPermission(false, FindParkingViewModel.PermissionType.PERMISSION)
            } else {
                findParkingViewModel.setLocationPermission(true, FindParkingViewModel.PermissionType.PERMISSION)
            }
        }

    /**
     * Clears the highlight only on a change from a selection to none, as seen through
     * lastSelectedZone; a null while nothing was selected leaves the map alone, and a non-null
     * zone does nothing here because the highlight is drawn by selectFeatureAt.
     */
    private val selectedZoneObserver =
        Observer<Zone?> { selectedZone ->
            mapView?.getMapboxMap()?.let { map ->
                if (selectedZone == null && findParkingViewModel.lastSelectedZone != null) {
                    clearSelectedSources(map)
                }
            }
        }

    /**
     * Same rule as selectedZoneObserver, applied to the selected feature and lastSelectedFeature;
     * either observer alone is enough to empty both selected sources.
     */
    private val selectedFeatureObserver =
        Observer<Feature?> { selectedFeature ->
            mapView?.getMapboxMap()?.let { map ->
                if (selectedFeature == null && findParkingViewModel.lastSelectedFeature != null) {
                    clearSelectedSources(map)
                }
            }
        }

    /**
     * Each center point logs the event even when there is no map yet, then clears the selection
     * and eases to the point, which in turn pulses and reselects what lies under it.
     */
    private val centerPointObserver =
        Observer<Point> { center ->
            analytics.logEvent("find_parking_device_center_point_tapped")
            mapView?.getMapboxMap()?.let { map ->
                resetAndCenterOn(map, center)
            }
        }

    private val recenterButtonObserver =
        Observer<Boolean> { show ->
            showRecenterButton(show)
        }

    /**
     * Calls setLocationFab only once the FAB exists; a permission change before the sheet view
     * loads is picked up in onUiStateChanged instead, which reads permissionLocation directly.
     */
    private val fabStateObserver =
        Observer<Boolean> { canUseLocation ->
            locationFab?.let {
                setLocationFab(it, canUseLocation)
            }
        }

    /**
     * Ignores every status but SUCCESS and skips lists equal to the one already stored in
     * mapZones. For example, two SUCCESS results with equal lists draw once and the second is
     * dropped. refreshZones runs before setZones and reads zones.value, not mapZones, so it draws
     * the new list.
     */
    private val zonesObserver =
        Observer<Resource<List<Zone>>> { resourceZone ->
            if (resourceZone.status == Status.SUCCESS) {
                val prev = findParkingViewModel.mapZones.value
                if (prev?.data != resourceZone.data) {
                    refreshZones()
                    findParkingViewModel.setZones(resourceZone)
                }
            }
        }

    private val uiStateObserver =
        Observer<FindParkingViewModel.UiState> { uiState ->
            onUiStateChanged(uiState)
        }

    private val mapConfigObserver =
        Observer<Resource<MapConfig>> { resource ->
            onMapConfigResource(resource)
        }

    override fun getScreenName(): String = screenName

    /**
     * Runs on every resume, so each resume refreshes the permission and services flags, checks for
     * an active session and subscribes once more to the session id and pager notifications.
     */
    override fun onResume() {
        super.onResume()
        // Called for its side effect of posting both location flags; the Boolean result is not
        // used here.
        hasLocationPermission()

        findParkingViewModel.checkIfUserHasSession()

        // The observer removes every sessionId observer tied to this fragment on its first
        // delivery, so each resume acts on at most one value; a non-null id turns the pager to the
        // active session page.
        confirmPaymentSharedViewModel.sessionId.reObserve(this) { sessionId: Long? ->
            confirmPaymentSharedViewModel.sessionId.removeObservers(this)
            if (sessionId != null) {
                val activityRef = activity as PagerActivity
                activityRef.showPage(PagerActivity.Page.ACTIVE_SESSION)
            }
        }

        // Observe notifications for navigation events (e.g. session started).
        PagerNotificationHolder.liveData.distinct.observe(this) { notification ->
            if (notification?.third == PagerNotification.SESSION_STARTED) {
                // Posting null consumes the notification, so the same SESSION_STARTED does not
                // turn the page again when this observer, or one added on a later resume, sees the
                // holder's value.
                PagerNotificationHolder.liveData.postValue(null)
                val activityRef = activity as PagerActivity
                // A notification posted while the pager was away arrives as its pages start: the
                // page turns once the fragment manager is done with them.
                view?.post { activityRef.showPage(PagerActivity.Page.ACTIVE_SESSION) }
            }
        }
    }

    /**
     * setupToolbarText and initMap both read fpBinding, which onCreateView has set by now; initMap
     * returns early if the fragment has no context.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbarText()
        initMap()
    }

    /**
     * Runs once per fragment instance, so the delegates, location client and subscriptions made
     * here are not rebuilt when only the view is recreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findParkingMapDelegate = FindParkingMapDelegate(findParkingViewModel)
        poiMapDelegate = MapFeatureClickHandler(findParkingViewModel)

        // activity is attached by the time onCreate runs, so the cast holds here.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity as Activity)

        findParkingViewModel.zones.reObserve(this, zonesObserver)
        // These three subscriptions discard every value; they keep the LiveData observed, so
        // sources that only produce values while they have an active observer keep working.
        findParkingViewModel.loading.reObserve(this) { _: Resource<*> -> }
        findParkingViewModel.status.reObserve(this) { _: Resource<*> -> }
        findParkingViewModel.user.reObserve(this) { _: User -> }
        findParkingViewModel.selectedZone.reObserve(this, selectedZoneObserver)
        findParkingViewModel.selectedFeature.reObserve(this, selectedFeatureObserver)
        findParkingViewModel.centerPoiPoint.reObserve(this, centerPointObserver)
        findParkingViewModel.uiState.reObserve(this, uiStateObserver)
        findParkingViewModel.recenterButton.reObserve(this, recenterButtonObserver)
        findParkingViewModel.permissionLocation.reObserve(this, fabStateObserver)
        findParkingViewModel.mapConfig.reObserve(this, mapConfigObserver)

        // The last known location may be null. It is posted anyway, and the observer below
        // ignores a null value.
        if (hasLocationPermission()) {
            // Posted from the success callback, so it arrives after onCreate returns; a failed
            // task posts nothing.
            fusedLocationClient.lastLocation.addOnSuccessListener { location: Location? ->
                findParkingViewModel.userLocationTracker.postValue(location)
            }
        }

        // The first non-null location moves the camera to zoom 16 and then detaches this observer.
        // Removal sits outside the map check, so a location that arrives before initMap has made
        // the map is used up without moving the camera. Locations posted later, such as
        // defaultCoordinates from the map config or the fix in enableUserLocation, are not applied here.
        findParkingViewModel.userLocationTracker.reObserve(this) { location: Location? ->
            if (location != null) {
                mapView?.getMapboxMap()?.let { map ->
                    findParkingViewModel.updateCamera(map, 16.0)
                    findParkingViewModel.navigateToLocation(location)
                }
                findParkingViewModel.userLocationTracker.removeObservers(this)
            }
        }
    }

    /**
     * Reacts only to the five listed states; any other state is ignored here.
     */
    private fun onUiStateChanged(uiState: FindParkingViewModel.UiState) {
        when (uiState) {
            // Runs when the sheet reports its view ready, because only then can its child views be
            // found. The FAB reflects the current permission value, the details card shows only
            // with EV charging enabled, and the mode buttons get listeners only when both were
            // found.
            FindParkingViewModel.UiState.NEARBY_ZONES_BOTTOM_SHEET_CONTAINER_VIEW_LOADED -> {
                bottomSheetFragment?.view?.let { view ->
                    recenterButton = view.findViewById<Button>(2131231678)
                    locationFab = view.findViewById<FloatingActionButton>(2131231453)
                    detailsCard = view.findViewById<MaterialCardView>(2131231177)
                    findParkingButton = view.findViewById<MaterialButton>(2131231180)
                    findEvStationButton = view.findViewById<MaterialButton>(2131231179)
                    locationFab?.let {
                        setLocationFab(it, findParkingViewModel.permissionLocation.value == true)
                    }
                    showDetailsCard(findParkingViewModel.evChargingEnabled())
                    val evStationButton = findEvStationButton
                    val parkingButton = findParkingButton
                    if (evStationButton != null && parkingButton != null) {
                        setupBottomSheetButtons(parkingButton, evStationButton)
                    }
                }
            }

            // Opens the nearby sheet half-expanded and turns off pager swiping; nothing in this
            // branch turns swiping back on.
            FindParkingViewModel.UiState.SHOW_NEARBY_ZONES_BOTTOM_SHEET -> {
                findParkingViewModel.bottomSheetState(BottomSheetBehavior.STATE_HALF_EXPANDED)
                findParkingViewModel.setPagerSwipeEnabled(false)
            }

            // The zone and POI detail branches hide the nearby sheet before the handler places the
            // details in the same container; the overlapping branch below leaves the nearby
            // sheet's visibility alone.
            FindParkingViewModel.UiState.SHOW_ZONE_DETAILS_BOTTOM_SHEET -> {
                prepareForDetails()
                findParkingViewModel.setNearbySheetVisible(false)
                mainNavigationEventHandler.showZoneDetails(childFragmentManager, fpBinding.bottomSheetContainer)
            }

            FindParkingViewModel.UiState.SHOW_POI_DETAILS_BOTTOM_SHEET -> {
                prepareForDetails()
                findParkingViewModel.setNearbySheetVisible(false)
                mainNavigationEventHandler.showPoiDetails(childFragmentManager, fpBinding.bottomSheetContainer)
            }

            FindParkingViewModel.UiState.SHOW_OVERLAPPING_BOTTOM_SHEET -> {
                prepareForDetails()
                mainNavigationEventHandler.showOverlappingZones(childFragmentManager, fpBinding.bottomSheetContainer)
            }

            else -> {}
        }
    }

    /**
     * Acts only on SUCCESS, and each setting is applied only when present, so a partial config
     * leaves the other settings as they were. A config that arrives before initMap made the map
     * skips the bounds and style steps but still applies the view model settings.
     */
    private fun onMapConfigResource(resource: Resource<MapConfig>) {
        when (resource.status) {
            Status.SUCCESS -> {
                resource.data?.let { config ->
                    val minZoom = config.minZoom
                    mapView?.getMapboxMap()?.let { map ->
                        val boundsOptions = CameraBoundsOptions.Builder().minZoom(minZoom.toDouble()).build()
                        map.setBounds(boundsOptions)
                    }
                }
                // Posted as if it were a tracked location, so the recenter actions in
                // setupBottomSheetButtons can use it as the last tracked location.
                resource.data?.defaultCoordinates?.let { coordinates ->
                    findParkingViewModel.userLocationTracker.postValue(
                        findParkingViewModel.createLocation(coordinates.first, coordinates.second),
                    )
                }
                // After the style loads, the camera returns to the state saved on the last map
                // idle, or to the view model's default when none was saved. Zones are drawn
                // through refreshZones, whose getStyle callback waits for a loaded style.
                resource.data?.styleUrl?.let { styleUrl ->
                    mapView?.getMapboxMap()?.let { map ->
                        map.loadStyleUri(styleUrl) { _ ->
                            findParkingViewModel.lastCameraState?.let { state ->
                                map.setCamera(state.toCameraOptions())
                            } ?: findParkingViewModel.updateCamera(map)
                        }
                    }
                }
                // Each SUCCESS with showNearbyZones true commits a new nearby sheet, replacing any
                // earlier one in the container.
                if (resource.data?.showNearbyZones == true) {
                    showFindParkingBottomSheet()
                }
                resource.data?.let { config ->
                    findParkingViewModel.setEvChargingEnabled(config.evChargingEnabled)
                }
                resource.data?.occupancySettings?.let { settings ->
                    findParkingViewModel.setOccupancyRefreshInterval(settings.refreshInterval)
                }
                resource.data?.let { config ->
                    findParkingViewModel.setPoiEnabled(config.poiEnabled)
                }
                resource.data?.regionCode?.let { regionCode ->
                    findParkingViewModel.setRegionCode(regionCode)
                }
                // When the config carries static POI data, a source already held by the view model
                // is updated in place, and then a new clustered source with the same data replaces
                // it in the view model. The new source object is not added to the style here;
                // addStaticPoiSource adds it only when the style has no "staticPOIs" source yet.
                // Clustering uses a radius of 50 and continues up to zoom 22.
                resource.data?.staticPoisData?.let { poisData ->
                    findParkingViewModel.getAvailabilityPoiSource()?.let { source ->
                        source.data(poisData)
                    }
                    findParkingViewModel.setAvailabilityPoiSource(
                        GeoJsonSource.Builder("staticPOIs").data(poisData)
                            .cluster(true)
                            .clusterMaxZoom(22L)
                            .clusterRadius(50L)
                            .generateId(true)
                            .build(),
                    )
                    // Redraws zones so a first style pass can pick up the stored POI source; on
                    // later passes onStyleLoadedZones adds it only if the style lacks one.
                    refreshZones()
                }
                resource.data?.let { config ->
                    findParkingViewModel.setAvailabilityEnabled(config.availabilityEnabled)
                }
                // Every category gets the same icon resource before the list is stored; an
                // exception while setting icons skips setPoiCategories entirely and is only
                // printed.
                resource.data?.poiCategories?.let { categories ->
                    try {
                        for (category in categories) {
                            category.setIconRes(2131165687)
                        }
                        findParkingViewModel.setPoiCategories(categories)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // chargingSettings is read twice: the filter flag is applied whenever settings
                // exist, while the payment flag is applied only when paymentEnabled is itself
                // non-null.
                resource.data?.chargingSettings?.let { settings ->
                    findParkingViewModel.setShowChargingFilter(settings.showChargingFilter)
                }
                resource.data?.chargingSettings?.let { settings ->
                    settings.paymentEnabled?.let { paymentEnabled ->
                        findParkingViewModel.setChargingPaymentEnabled(paymentEnabled)
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * Inflates without attaching to container, since the fragment manager adds the returned root.
     * fpBinding must be set here because later callbacks use it without checks.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        fpBinding = FindParkingBinding.inflate(inflater, container, false)
        return fpBinding.root
    }

    /**
     * Builds the map in code and places it into mapCanvasContainer. The access token and the tile
     * store mode are global MapboxOptions settings, so they are set before the MapView is
     * constructed.
     */
    private fun initMap() {
        val context = context ?: return

        // HEIGHT_ONLY limits the camera only in the vertical direction, and ideographic glyphs are
        // rendered on the device with the sans-serif family.
        val mapOptions =
            MapOptions.Builder()
                .applyDefaultParams(context)
                .constrainMode(ConstrainMode.HEIGHT_ONLY)
                .glyphsRasterizationOptions(
                    GlyphsRasterizationOptions
                        .Builder()
                        .rasterizationMode(GlyphsRasterizationMode.IDEOGRAPHS_RASTERIZED_LOCALLY)
                        .fontFamily("sans-serif")
                        .build(),
                ).build()
        // Only these plugins are loaded; gestures, compass and location component must be among
        // them for the gestures, compass and location calls below and in enableUserLocation.
        val plugins =
            listOf(
                Plugin.Mapbox("MAPBOX_CAMERA_PLUGIN_ID"),
                Plugin.Mapbox("MAPBOX_GESTURES_PLUGIN_ID"),
                Plugin.Mapbox("MAPBOX_COMPASS_PLUGIN_ID"),
                Plugin.Mapbox("MAPBOX_LOCATION_COMPONENT_PLUGIN_ID"),
                Plugin.Mapbox("MAPBOX_ANNOTATION_PLUGIN_ID"),
                Plugin.Mapbox("MAPBOX_LIFECYCLE_PLUGIN_ID"),
            )
        val accessToken = getString(2131821000)

        MapboxOptions.accessToken = accessToken

        MapboxOptions.mapsOptions.tileStoreUsageMode = TileStoreUsageMode.DISABLED

        // Used until a location or a saved camera state arrives. Zoom 16 matches the zoom used in
        // onCreate and enableUserLocation.
        val defaultCameraOptions: CameraOptions =
            CameraOptions
                .Builder()
                .center(Point.fromLngLat(-80.8431, 35.2271))
                .zoom(16.0)
                .bearing(34.33)
                .build()

        // The fifth argument, true, asks for a TextureView-based surface rather than a
        // SurfaceView.
        val mapInitOptions =
            MapInitOptions(
                context,
                mapOptions,
                plugins,
                defaultCameraOptions,
                true,
            )

        // Until a style loads, the map shows the default camera above; a style is loaded only from
        // the map config in onMapConfigResource.
        mapView = ParkingMapView(context, mapInitOptions)
        fpBinding.mapCanvasContainer.addView(mapView)

        // Location is enabled only if permissionLocation is already true at this moment; otherwise
        // it waits for a FAB tap or the first style pass. Rotation gestures and the compass are
        // turned off, so the user cannot change the bearing set above.
        mapView?.getMapboxMap()?.let { map ->
            if (findParkingViewModel.permissionLocation.value == true) {
                enableUserLocation(mapView!!)
            }
            mapView?.gestures?.rotateEnabled = false

            mapView?.compass?.enabled = false
            addMapListeners(map)
        }
    }

    private fun addMapListeners(map: MapboxMap) {
        // Fires each time the map settles. The saved camera state is what onMapConfigResource
        // restores after a style load. The posted radius is half the corner-to-corner diagonal of
        // the visible area, so it exceeds half the screen width or height.
        map.subscribeMapIdle { _ ->
            findParkingViewModel.updateCameraState(map.cameraState)
            val perimeterZone = map.coordinateBoundsForCamera(map.cameraState.toCameraOptions())
            // The value from TurfMeasurement.distance for the viewport corners is scaled by 1000 and halved. For
            // example, 3.2 becomes 3200 and then 1600, which is posted as an Int; toInt truncates
            // any fraction.
            val metersPerZoneViewPort = TurfMeasurement.distance(perimeterZone.northeast, perimeterZone.southwest) * 1000
            findParkingViewModel.viewportRadius.postValue((metersPerZoneViewPort / 2).toInt())
        }

        map.addOnMoveListener(
            object : OnMoveListener {
                // A drag drops auto-centering, hides the recenter button, deselects the zone and
                // swaps the FAB icon as soon as the move starts.
                override fun onMoveBegin(detector: MoveGestureDetector) {
                    // autoCenter is switched back on only in onStyleLoadedZones, on the first style load.
                    autoCenter = false
                    findParkingViewModel.hideRecenterButton()
                    findParkingViewModel.deselectZone()
                    locationFab?.setImageDrawable(
                        ContextCompat.getDrawable(activity as Context, 2131165701),
                    )
                }

                // Returning false leaves the move to the map, so panning proceeds; true would
                // consume it.
                override fun onMove(detector: MoveGestureDetector): Boolean = false

                // The clear is handed to onUserMap as a callback instead of being run here.
                override fun onMoveEnd(detector: MoveGestureDetector) {
                    findParkingViewModel.onUserMap { clearSelectedSources(map) }
                }
            },
        )

        // The camera center stands in as the user location only while the nearby sheet is hidden,
        // collapsed or unset. The Location built here carries only latitude and longitude; its other
        // fields keep their defaults.
        map.subscribeCameraChanged { _ ->
            if (findParkingViewModel.nearbyZonesSheetState().value == BottomSheetBehavior.STATE_HIDDEN ||
                findParkingViewModel.nearbyZonesSheetState().value == BottomSheetBehavior.STATE_COLLAPSED ||
                findParkingViewModel.nearbyZonesSheetState().value == null
            ) {
                findParkingViewModel.updateUserLocation(
                    Location("gps").apply {
                        latitude = map.cameraState.center.latitude()
                        longitude = map.cameraState.center.longitude()
                    },
                )
            }
        }

        // A tap first looks for zone, EV, selected or POI features; the topmost hit goes to both
        // delegates and ends handling. With no such hit, the topmost feature of any layer is
        // treated as a cluster. Above zoom 18 its leaves, at most 100, go to both delegates; at
        // zoom 18 or below the camera eases to the view model's chosen center.
        map.addOnMapClickListener { point: Point ->
            val screenCoordinate = map.pixelForCoordinate(point)
            map.queryRenderedFeatures(
                RenderedQueryGeometry(screenCoordinate),
                RenderedQueryOptions(
                    listOf(
                        "zoneLayerId",
                        "evChargingZoneLayerId",
                        "selectedZoneLayer",
                        "selectedEvChargingZoneLayerId",
                        "poiLayerId",
                    ),
                    null,
                ),
            ) { features ->
                val queriedFeature = features.value?.firstOrNull()
                if (queriedFeature != null) {
                    findParkingMapDelegate.onFeatureClicked(queriedFeature.queriedFeature)
                    poiMapDelegate.onFeatureClicked(queriedFeature.queriedFeature)
                    return@queryRenderedFeatures
                }
                // Nothing selectable was hit, so look for a cluster under the tap
                map.queryRenderedFeatures(
                    RenderedQueryGeometry(screenCoordinate),
                    RenderedQueryOptions(null, null),
                ) { clusters ->
                    val cluster = clusters.value?.firstOrNull() ?: return@queryRenderedFeatures
                    // The check is strict: at exactly 18.0 the tap zooms in rather than listing
                    // leaves.
                    if (map.cameraState.zoom > 18.0) {
                        map.getGeoJsonClusterLeaves(
                            cluster.queriedFeature.source,
                            cluster.queriedFeature.feature,
                            100L,
                        ) { leaves ->
                            findParkingMapDelegate.onClusterLeaves(leaves.value?.featureCollection)
                            poiMapDelegate.onFeaturesQueried(leaves.value?.featureCollection)
                        }
                    } else {
                        // getCenterPoint returns the target camera and the animation length in
                        // milliseconds; center, zoom, bearing and pitch are copied into fresh
                        // options.
                        val newcenter: Pair<CameraOptions, Long> =
                            findParkingViewModel.getCenterPoint(
                                point,
                                map.cameraState,
                            )
                        val cameraOptions =
                            CameraOptions.Builder().apply {
                                center(newcenter.first.center)
                                zoom(newcenter.first.zoom)
                                bearing(newcenter.first.bearing)
                                pitch(newcenter.first.pitch)
                            }.build()

                        val durationAnimation =
                            MapAnimationOptions.Builder()
                                .apply { duration(newcenter.second) }
                                .build()
                        map.easeTo(
                            cameraOptions,
                            durationAnimation,
                            null,
                        )
                    }
                }
            }
            // Returning true reports the tap as handled to the gestures plugin, even though the
            // queries above finish later in their callbacks.
            true
        }
    }

    /**
     * The first call builds everything through addAllLayers and, with location permitted, re-arms
     * auto-centering and refreshes the FAB, which centers on the device. Later calls show one
     * mode: in EV mode only zones with an "ocpi_location" charging zone, otherwise parking-enabled
     * zones with no charging zones. For example, a zone with parking enabled and one charging zone
     * of another type appears in neither mode.
     */
    private fun onStyleLoadedZones(
        mapZones: List<Zone>,
        style: Style,
    ) {
        if (!styleLoaded) {
            styleLoaded = true
            addAllLayers(mapZones, style)
            if (findParkingViewModel.permissionLocation.value == true) {
                autoCenter = true
                locationFab?.let {
                    setLocationFab(it, true)
                }
            }
            return
        }
        // evModeSelected is compared with true, so a null mode counts as parking mode; the other
        // source is emptied so the two sets of pins are not shown together after this.
        if (findParkingViewModel.evModeSelected() == true) {
            val evChargingZones =
                mapZones.filter { zone ->
                    zone.chargingZones?.any { it.type == "ocpi_location" } == true
                }
            updateEvChargingSource(evChargingZones, style)
            updateZoneSource(emptyList(), style)
        } else {
            val parkingZones =
                mapZones.filter { zone ->
                    zone.settings.parkingEnabled && zone.chargingZones.isNullOrEmpty()
                }
            updateEvChargingSource(emptyList(), style)
            updateZoneSource(parkingZones, style)
        }
        // Adds the static POI source only when the style lacks one; refreshStaticPois repeats this
        // check.
        if ((style.getSource("staticPOIs") as GeoJsonSource?) != null) return
        refreshStaticPois(style)
    }

    private fun showRecenterButton(show: Boolean) {
        recenterButton?.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun showDetailsCard(show: Boolean) {
        detailsCard?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Each call first requires permission, then enabled services, then turns on the puck and asks
     * for one high-accuracy fix. The fix moves the camera straight to zoom 16 with no animation
     * and is posted to userLocationTracker.
     */
    private fun enableUserLocation(view: MapView) {
        val context = context ?: return

        // Only an explicit false triggers the request, so a null permissionGranted falls through
        // to the next check. The same applies to servicesLocation below. Each early return leaves
        // the location component untouched.
        if (findParkingViewModel.permissionGranted.value == false) {
            permissionLauncher.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                ),
            )
            return
        }

        // Check if location services (GPS) are enabled
        if (findParkingViewModel.servicesLocation.value == false) {
            // The dialog is shown on every call while services are off; location is not enabled
            // until a later call finds services on.
            LocationUtils.showEnableLocationDialog(context)
            return
        }

        val locationComponent = view.location
        locationComponent.enabled = true
        // The puck is set up before the one-shot fix is requested, so it does not wait on that
        // request.
        locationComponent.locationPuck = LocationPuck2D(bearingImage = ImageHolder.from(2131165682))

        val cancellationTokenSource = CancellationTokenSource()

        fusedLocationClient.getCurrentLocation(
            Priority.PRIORITY_HIGH_ACCURACY,
            cancellationTokenSource.token,
        ).addOnSuccessListener { location: Location? ->
            if (location != null) {
                view.getMapboxMap().setCamera(
                    CameraOptions.Builder()
                        .center(Point.fromLngLat(location.longitude, location.latitude))
                        .zoom(16.0)
                        .build(),
                )
                findParkingViewModel.userLocationTracker.postValue(location)
            }
        }
    }

    /**
     * Sets the FAB icon for three cases: location unusable, usable with autoCenter on (which also
     * centers through enableUserLocation), and usable with autoCenter off, which leaves the icon
     * unchanged. Each call replaces the click listener; a tap always calls enableUserLocation,
     * which may request permission or show the services dialog instead.
     */
    private fun setLocationFab(
        button: FloatingActionButton,
        canUseLocation: Boolean,
    ) {
        // if can´t use location u.i. changes to unset only.
        if (!canUseLocation) {
            locationFab?.setImageDrawable(
                ContextCompat.getDrawable(activity as Context, 2131165699),
            )
        } else {
            // In case we haven´t auto-centered the map and we can use location
            // recenter the map and move fab icon to set pos
            if (autoCenter) {
                locationFab?.setImageDrawable(
                    ContextCompat.getDrawable(activity as Context, 2131165698),
                )
                mapView?.let { enableUserLocation(it) }
            }
        }
        button.setOnClickListener {
            mapView?.let { enableUserLocation(it) }
        }
    }

    /**
     * Draws from zones.value, or an empty list when there is none, so a missing list clears zone
     * pins on later passes. getStyle defers the work until the style is loaded; without a map
     * nothing happens.
     */
    private fun refreshZones() {
        val map = mapView?.getMapboxMap() ?: return
        val mapZones =
            findParkingViewModel.zones.value
                ?.data ?: emptyList()
        map.getStyle { style -> onStyleLoadedZones(mapZones, style) }
    }

    /**
     * The two listeners mirror each other: the tapped button gets the active colors and the other
     * gets the inactive ones. Both reset the occupancy filter to 0, hide the nearby sheet and
     * recenter on the last tracked location. refreshZones comes last, after the flag and filter
     * changes.
     */
    private fun setupBottomSheetButtons(
        findParkingButton: MaterialButton,
        findEvStationButton: MaterialButton,
    ) {
        findParkingButton.setOnClickListener {
            findParkingViewModel.setEvStationFlag(false)
            findEvStationButton.setIconTintResource(2131034950)
            findEvStationButton.setTextColor(
                findEvStationButton.resources.getColorCompat(2131034950),
            )
            findEvStationButton.setBackgroundColor(
                findEvStationButton.resources.getColorCompat(2131034987),
            )
            findParkingButton.setIconTintResource(2131034137)
            findParkingButton.setTextColor(
                findParkingButton.resources.getColorCompat(2131034137),
            )
            findParkingButton.setBackgroundColor(
                findParkingButton.resources.getColorCompat(2131034139),
            )
            findParkingViewModel.postOccupancyZoneFilter(0L)
            findParkingViewModel.bottomSheetState(BottomSheetBehavior.STATE_HIDDEN)
            // If nothing has been tracked yet, the camera stays where it is; the same holds for
            // the EV button below.
            findParkingViewModel.userLocationTracker.value?.let { findParkingViewModel.navigateToLocation(it) }
            refreshZones()
        }

        findEvStationButton.setOnClickListener {
            findParkingViewModel.setEvStationFlag(true)
            findParkingButton.setIconTintResource(2131034950)
            findParkingButton.setTextColor(
                findParkingButton.resources.getColorCompat(2131034950),
            )
            findParkingButton.setBackgroundColor(
                findParkingButton.resources.getColorCompat(2131034987),
            )
            findEvStationButton.setIconTintResource(2131034137)
            findEvStationButton.setTextColor(
                findEvStationButton.resources.getColorCompat(2131034137),
            )
            findEvStationButton.setBackgroundColor(
                findEvStationButton.resources.getColorCompat(2131034139),
            )
            findParkingViewModel.postOccupancyZoneFilter(0L)
            findParkingViewModel.bottomSheetState(BottomSheetBehavior.STATE_HIDDEN)
            findParkingViewModel.userLocationTracker.value?.let { findParkingViewModel.navigateToLocation(it) }
            refreshZones()
        }
    }

    /**
     * A new sheet instance is made on each call and kept for the view lookups in onUiStateChanged. Its views
     * are not available yet when the UI state is set here.
     */
    private fun showFindParkingBottomSheet() {
        val sheet = NearbyZonesBottomSheetFragment()
        bottomSheetFragment = sheet

        val transaction = childFragmentManager.beginTransaction()
        // replace removes whatever sheet is already in the container, so at most one nearby sheet
        // is attached there.
        transaction.replace(2131231181, sheet, "FIND_PARKING_BOTTOM_SHEET_MANAGER_FRAGMENT")
        transaction.commit()

        findParkingViewModel.setUiState(FindParkingViewModel.UiState.SHOW_NEARBY_ZONES_BOTTOM_SHEET)
    }

    /**
     * Clearing first makes the old highlight disappear before centerOnPoint pulses and selects the
     * feature under the new point.
     */
    private fun resetAndCenterOn(
        map: MapboxMap,
        point: Point,
    ) {
        clearSelectedSources(map)
        centerOnPoint(point, map)
    }

    /**
     * Converts half the bottom sheet offset into degrees of latitude at the current zoom: half the
     * offset divided by the map height, times the visible latitude span. For example, offset 600,
     * height 2000 and span 0.02 give 300 / 2000 * 0.02 = 0.003 degrees.
     */
    private fun getLatitudeOffset(map: MapboxMap): Double {
        val dividerBottomSheet = findParkingViewModel.getBottomSheetOffset() / 2.0

        val bounds =
            map.coordinateBoundsForCamera(map.cameraState.toCameraOptions())
        return dividerBottomSheet / map.getSize().height * bounds.latitudeSpan()
    }

    /**
     * Lowering the camera center by that offset puts the point above the screen middle by half the
     * sheet offset. The ease takes 1000 ms, but the query runs at once, using the point's pixel
     * under the camera as it is before the ease.
     */
    private fun centerOnPoint(
        point: Point,
        map: MapboxMap,
    ) {
        val centeredPoint =
            Point.fromLngLat(
                point.longitude(),
                point.latitude() - getLatitudeOffset(map),
            )

        val cameraOptions =
            CameraOptions.Builder().apply {
                center(centeredPoint)
            }.build()
        val animationOptions = MapAnimationOptions.Builder().apply { duration(1000L) }.build()
        map.easeTo(cameraOptions, animationOptions, null)

        map.queryRenderedFeatures(
            RenderedQueryGeometry(map.pixelForCoordinate(point)),
            RenderedQueryOptions(
                listOf(
                    "zoneLayerId",
                    "evChargingZoneLayerId",
                ),
                null,
            ),
        ) { features ->
            onSelectedFeaturesQueried(map, point, features)
        }
    }

    /**
     * Needs a style; each of the two selected sources is handled on its own, so a missing or
     * mistyped one is logged and the other is still emptied.
     */
    private fun clearSelectedSources(map: MapboxMap) {
        val style = map.style ?: return

        val selectedZoneSource = style.getSource("selectedZoneSource")
        if (selectedZoneSource !is GeoJsonSource) {
            MapboxLogger.logW(
                "StyleSourcePlugin",
                "Given sourceId = selectedZoneSource is not requested type in getSourceAs.",
            )
        }
        (selectedZoneSource as? GeoJsonSource)?.let { it.data("null") }

        val selectedEvSource = style.getSource("selectedEvChargingZoneSource")
        if (selectedEvSource !is GeoJsonSource) {
            MapboxLogger.logW(
                "StyleSourcePlugin",
                "Given sourceId = selectedEvChargingZoneSource is not requested type in getSourceAs.",
            )
        }
        (selectedEvSource as? GeoJsonSource)?.let { it.data("null") }
    }

    /**
     * Only the topmost hit counts: from "zones" it pulses the selected zone layer, from
     * "evChargingZoneZones" the selected EV layer, and any other source or no hit does nothing.
     * The pulse's end listener selects the feature at the point; a missing layer is logged and
     * skips both pulse and selection.
     */
    private fun onSelectedFeaturesQueried(
        map: MapboxMap,
        point: Point,
        expected: Expected<String, MutableList<QueriedRenderedFeature>>,
    ) {
        val queriedFature = expected.value?.firstOrNull()?.queriedFeature?.source
        if (queriedFature == "zones") {
            map.style?.let { style ->
                val layer = style.getLayer("selectedZoneLayer") as? SymbolLayer
                if (layer == null) {
                    MapboxLogger.logE(
                        "Mbgl-LayerUtils",
                        "Given layerId = selectedZoneLayer is not requested type in Layer",
                    )
                }
                layer?.let { startPulseAnimation(it, point, map) }
            }
        }

        // Reads the same topmost source again, so at most one of the two branches runs.
        val queriedFature2 = expected.value?.firstOrNull()?.queriedFeature?.source
        if (queriedFature2 == "evChargingZoneZones") {
            map.style?.let { style ->
                val layer = style.getLayer("selectedEvChargingZoneLayerId") as? SymbolLayer
                if (layer == null) {
                    MapboxLogger.logE(
                        "Mbgl-LayerUtils",
                        "Given layerId = selectedEvChargingZoneLayerId is not requested type in Layer",
                    )
                }
                layer?.let { startPulseAnimation(it, point, map) }
            }
        }
    }

    /**
     * Every caller shares the one pulseAnimator. It runs from 0.01f to 0.08f over 1000 ms with a
     * bounce, and each frame value is passed to the layer as a Double. Exceptions thrown inside a
     * frame are swallowed so the animation keeps running. Each call replaces the end listener of
     * the call before, so only the latest point is selected.
     */
    private fun startPulseAnimation(
        layer: SymbolLayer,
        point: Point? = null,
        map: MapboxMap? = null,
    ) {
        pulseAnimator.setObjectValues(0.01f, 0.08f)
        pulseAnimator.duration = 1000L
        pulseAnimator.interpolator = BounceInterpolator()
        pulseAnimator.addUpdateListener {
            try {
                val iconSize = it.animatedValue as Float
                layer.iconSize(iconSize.toDouble())
            } catch (e: Exception) {
            }
        }
        pulseAnimator.start()
        pulseAnimator.removeAllListeners()
        pulseAnimator.addListener(
            object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    // Dropping the update listeners at the end stops the layer from getting
                    // further sizes; it keeps the last size it was given.
                    pulseAnimator.removeAllUpdateListeners()
                    // Layer pulses from addAllLayers pass no point or map, so they only animate.
                    if (map != null && point != null) {
                        selectFeatureAt(map, point)
                    }
                }

                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationStart(animation: Animator) {}
            },
        )
    }

    /**
     * EV mode queries zone and EV layers, otherwise zone and POI layers. The topmost hit is copied
     * into the selected source matching its own source, so a POI hit selects nothing.
     */
    private fun selectFeatureAt(
        map: MapboxMap,
        point: Point,
    ) {
        val screenCoordinate = map.pixelForCoordinate(point)
        val layerIds =
            if (findParkingViewModel.evModeSelected() == true) {
                listOf("zoneLayerId", "evChargingZoneLayerId")
            } else {
                listOf("zoneLayerId", "poiLayerId")
            }
        map.queryRenderedFeatures(
            RenderedQueryGeometry(screenCoordinate),
            RenderedQueryOptions(layerIds, null),
        ) { features ->
            val feature = features.value?.firstOrNull() ?: return@queryRenderedFeatures
            // If the selected source is missing or not GeoJSON, the warning is logged and the
            // feature is dropped.
            if (feature.queriedFeature.source == "evChargingZoneZones") {
                val source =
                    map.style?.let { style ->
                        val evSource = style.getSource("selectedEvChargingZoneSource")
                        if (evSource !is GeoJsonSource) {
                            MapboxLogger.logW(
                                "StyleSourcePlugin",
                                "Given sourceId = selectedEvChargingZoneSource is not requested type in getSourceAs.",
                            )
                        }
                        evSource as? GeoJsonSource
                    }
                source?.let { it.feature(feature.queriedFeature.feature) }
            }
            if (feature.queriedFeature.source == "zones") {
                val source =
                    map.style?.let { style ->
                        val zoneSource = style.getSource("selectedZoneSource")
                        if (zoneSource !is GeoJsonSource) {
                            MapboxLogger.logW(
                                "StyleSourcePlugin",
                                "Given sourceId = selectedZoneSource is not requested type in getSourceAs.",
                            )
                        }
                        zoneSource as? GeoJsonSource
                    }
                source?.let { it.feature(feature.queriedFeature.feature) }
            }
        }
    }

    /**
     * The title is a formatted string with the app name inserted; it is written to the title view
     * even when null, but setupToolbarTitle runs only for non-null text, which needs a context.
     */
    private fun setupToolbarText() {
        val toolbar = fpBinding.topLayout.topAppBar
        val appName = getString(2131820598)
        val text = context?.resources?.getString(2131821168, appName)

        fpBinding.topLayout.screenTitleValue.text = text
        if (text != null) {
            setupToolbarTitle(toolbar, false, text, true)
        }
    }

    /**
     * Adds this screen's menu after the base setup; only the session item is handled here, and
     * other items go to onOptionsItemSelected.
     */
    override fun setupToolbar(toolbar: MaterialToolbar) {
        super.setupToolbar(toolbar)
        // load menu onto parking toolbar
        toolbar.inflateMenu(2131558405)
        toolbar.menu.findItem(2131230777).icon?.setTint(
            ContextCompat.getColor(activity as Context, 2131034171),
        )
        // navigate to the session screen on menu item click
        toolbar.setOnMenuItemClickListener { menuItem ->
            if (menuItem.itemId == 2131230777) {
                analytics.logEvent("find_parking_parking_session_icon")
                val activityRef = activity as PagerActivity
                activityRef.showPage(PagerActivity.Page.ACTIVE_SESSION)
                true
            } else {
                super.onOptionsItemSelected(menuItem)
            }
        }
    }

    /**
     * Posts both the permission state and whether the GPS provider is enabled, then reads
     * permissionLocation back; how the two posts combine into that value is up to the view model.
     * Without a context it returns false and posts nothing.
     */
    private fun hasLocationPermission(): Boolean {
        val context = context ?: return false
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // Update permission state
        findParkingViewModel.setLocationPermission(
            PermissionsManager.areLocationPermissionsGranted(context),
            FindParkingViewModel.PermissionType.PERMISSION,
        )
        // Only GPS_PROVIDER is checked, so a device with network location on but GPS off reports
        // services as off.
        findParkingViewModel.setLocationPermission(
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER),
            FindParkingViewModel.PermissionType.SERVICES,
        )

        return findParkingViewModel.permissionLocation.value == true
    }

    /**
     * The layer's look is fixed when it is built: in EV mode it shows "evChargeZone", otherwise
     * "unselectedZone" tinted from each feature's color property with "#" in front, so color
     * "1A2B3C" becomes "#1A2B3C". The pulse then animates its icon size with no selection at the
     * end.
     */
    private fun addPoiLayer(style: Style) {
        val poiLayer =
            symbolLayer("poiLayerId", "staticPOIs") {
                iconSize(0.08)
                if (findParkingViewModel.evModeSelected() == true) {
                    iconImage("evChargeZone")
                } else {
                    iconColor(Expression.concat(literal("#"), get("color")))
                    iconImage("unselectedZone")
                }
            }
        style.addLayer(poiLayer)
        startPulseAnimation(poiLayer)
    }

    /**
     * Like the other layer builders using context?.let, it adds nothing when the fragment has no
     * context.
     */
    private fun addEvChargingZoneLayer(mapboxStyle: Style) =
        context?.let {
            val evChargingLayer =
                symbolLayer("evChargingZoneLayerId", "evChargingZoneZones") {
                    iconImage("unselectedEvChargingImage")
                }
            mapboxStyle.addLayer(evChargingLayer)
            startPulseAnimation(evChargingLayer)
        }

    private fun addZoneLayer(mapboxStyle: Style) =
        context?.let {
            val zoneLayer =
                symbolLayer("zoneLayerId", "zones") {
                    // "{icon}" substitutes each feature's icon property as the image name; the
                    // fallback name used in updateZoneSource is registered in addMapImages.
                    iconImage("{icon}")
                }
            mapboxStyle.addLayer(zoneLayer)
            startPulseAnimation(zoneLayer)
        }

    /**
     * Each zone becomes one feature through toGeoJsonItem with an icon name; an empty list yields
     * an empty collection, which clears the zone pins.
     */
    private fun updateZoneSource(
        mapZones: List<Zone>,
        mapboxStyle: Style,
    ) = context?.let {
        val existingSource = mapboxStyle.getSource("zones") as GeoJsonSource?
        val featureCollection =
            FeatureCollection.fromFeatures(
                mapZones.map { zone ->
                    val icon = zone.occupancy?.occupancyLevel?.icon ?: "noAvailabilityDataZone"
                    Feature.fromJson(zone.toGeoJsonItem(icon))
                },
            )
        // When the lookup returns null, a new object is built around featureCollection with the
        // same chained arguments as "staticPOIs" in onMapConfigResource. Otherwise the existing one
        // receives featureCollection. Without a context nothing is written.
        if (existingSource == null) {
            mapboxStyle.addSource(
                GeoJsonSource.Builder("zones").featureCollection(featureCollection)
                    .cluster(true)
                    .clusterMaxZoom(22L)
                    .clusterRadius(50L)
                    .generateId(true)
                    .build(),
            )
        } else {
            existingSource.featureCollection(featureCollection)
        }
    }

    /**
     * Same as updateZoneSource, for the "evChargingZoneZones" source with the same fallback icon
     * and cluster settings.
     */
    private fun updateEvChargingSource(
        mapZones: List<Zone>,
        mapboxStyle: Style,
    ) = context?.let {
        val existingSource = mapboxStyle.getSource("evChargingZoneZones") as GeoJsonSource?
        val featureCollection =
            FeatureCollection.fromFeatures(
                mapZones.map { zone ->
                    val icon = zone.occupancy?.occupancyLevel?.icon ?: "noAvailabilityDataZone"
                    Feature.fromJson(zone.toGeoJsonItem(icon))
                },
            )
        if (existingSource == null) {
            mapboxStyle.addSource(
                GeoJsonSource.Builder("evChargingZoneZones").featureCollection(featureCollection)
                    .cluster(true)
                    .clusterMaxZoom(22L)
                    .clusterRadius(50L)
                    .generateId(true)
                    .build(),
            )
        } else {
            existingSource.featureCollection(featureCollection)
        }
    }

    /**
     * Starts empty; selectFeatureAt copies a tapped feature into it and clearSelectedSources
     * empties it again.
     */
    private fun addSelectedZoneSource(mapboxStyle: Style) {
        mapboxStyle.addSource(GeoJsonSource.Builder("selectedZoneSource").build())
    }

    private fun addSelectedZoneLayer(mapboxStyle: Style) =
        context?.let {
            mapboxStyle.addLayer(
                symbolLayer("selectedZoneLayer", "selectedZoneSource") {
                    iconImage("selectedZone")
                },
            )
        }

    /**
     * Same pattern for the EV selection, read by selectedEvChargingZoneLayerId.
     */
    private fun addSelectedEvChargingZoneSource(mapboxStyle: Style) {
        mapboxStyle.addSource(GeoJsonSource.Builder("selectedEvChargingZoneSource").build())
    }

    private fun addSelectedEvChargingZoneLayer(mapboxStyle: Style) =
        context?.let {
            mapboxStyle.addLayer(
                symbolLayer("selectedEvChargingZoneLayerId", "selectedEvChargingZoneSource") {
                    iconImage("selectedEvChargingImage")
                },
            )
        }

    /**
     * Adds the stored source only when one exists, the style has none under "staticPOIs" and EV
     * charging is off; with EV charging on, static POIs are not added here even when the config
     * supplied them.
     */
    private fun addStaticPoiSource(style: Style) {
        val poiSource = findParkingViewModel.getAvailabilityPoiSource()
        if (poiSource != null &&
            style.getSource("staticPOIs") == null &&
            !findParkingViewModel.evChargingEnabled()
        ) {
            style.addSource(poiSource)
        }
    }

    private fun refreshStaticPois(style: Style) {
        if ((style.getSource("staticPOIs") as GeoJsonSource?) != null) {
            return
        }
        addStaticPoiSource(style)
    }

    /**
     * Each layer matches only features with a point_count property, that is cluster features from
     * the three clustered sources.
     */
    private fun addClusterSizeLayers(mapboxStyle: Style) {
        mapboxStyle.addLayer(
            symbolLayer("zoneClusterSize", "zones") {
                filter(Expression.has(literal("point_count")))
            },
        )
        mapboxStyle.addLayer(
            symbolLayer("evClusterSize", "evChargingZoneZones") {
                filter(Expression.has(literal("point_count")))
            },
        )
        mapboxStyle.addLayer(
            symbolLayer("poiClusterSize", "staticPOIs") {
                filter(Expression.has(literal("point_count")))
            },
        )
    }

    /**
     * Three bands per source, checked by point count: index 0 is 150 and above, index 1 is 20 to
     * 149, index 2 is 0 to 19, each lower bound inclusive and upper bound exclusive. For example,
     * a cluster of 37 points matches only cluster-zone-1 among the zone layers. Zones and POIs use
     * the "cluster" image, EV uses "evCluster".
     */
    private fun addClusterLayers(mapboxStyle: Style) =
        context?.let {
            // Point count thresholds, one layer per level and source
            val levels = listOf(150L, 20L, 0L)

            levels.forEachIndexed { i, v ->
                val zoneClusterLayer =
                    symbolLayer("cluster-zone-$i", "zones") {
                        iconImage("cluster")
                    }
                val zoneOut =
                    if (i == 0) {
                        val expressions = Expression
                        expressions.all(
                            expressions.has(literal("point_count")),
                            expressions.gte(expressions.toNumber(get("point_count")), literal(v)),
                        )
                    } else {
                        val expressions = Expression
                        expressions.all(
                            expressions.has(literal("point_count")),
                            expressions.gte(expressions.toNumber(get("point_count")), literal(v)),
                            expressions.lt(expressions.toNumber(get("point_count")), literal(levels[i - 1])),
                        )
                    }
                zoneClusterLayer.filter(zoneOut)
                mapboxStyle.addLayer(zoneClusterLayer)

                val evClusterLayer =
                    symbolLayer("cluster-ev-$i", "evChargingZoneZones") {
                        iconImage("evCluster")
                    }
                val evOut =
                    if (i == 0) {
                        val expressions = Expression
                        expressions.all(
                            expressions.has(literal("point_count")),
                            expressions.gte(expressions.toNumber(get("point_count")), literal(v)),
                        )
                    } else {
                        val expressions = Expression
                        expressions.all(
                            expressions.has(literal("point_count")),
                            expressions.gte(expressions.toNumber(get("point_count")), literal(v)),
                            expressions.lt(expressions.toNumber(get("point_count")), literal(levels[i - 1])),
                        )
                    }
                evClusterLayer.filter(evOut)
                mapboxStyle.addLayer(evClusterLayer)

                val poiClusterLayer =
                    symbolLayer("cluster-poi-$i", "staticPOIs") {
                        iconImage("cluster")
                    }
                val poiOut =
                    if (i == 0) {
                        val expressions = Expression
                        expressions.all(
                            expressions.has(literal("point_count")),
                            expressions.gte(expressions.toNumber(get("point_count")), literal(v)),
                        )
                    } else {
                        val expressions = Expression
                        expressions.all(
                            expressions.has(literal("point_count")),
                            expressions.gte(expressions.toNumber(get("point_count")), literal(v)),
                            expressions.lt(expressions.toNumber(get("point_count")), literal(levels[i - 1])),
                        )
                    }
                poiClusterLayer.filter(poiOut)
                mapboxStyle.addLayer(poiClusterLayer)
            }
        }

    /**
     * Each drawable becomes a bitmap registered under the name the layers refer to; a missing
     * drawable is skipped. Only "cluster" and "evCluster" are added as SDF images, which the style
     * can recolor.
     */
    private fun addMapImages(mapboxStyle: Style) {
        // Add Images
        ContextCompat.getDrawable(activity as Context, 2131165687)
            ?.let { it.toBitmap() }
            ?.let { mapboxStyle.addImage("evChargeZone", it, false) }

        ContextCompat.getDrawable(activity as Context, 2131165762)
            ?.let { it.toBitmap() }
            ?.let { mapboxStyle.addImage("unselectedZone", it, false) }

        ContextCompat.getDrawable(activity as Context, 2131165380)
            ?.let { it.toBitmap() }
            ?.let { mapboxStyle.addImage("unselectedEvChargingImage", it, false) }

        ContextCompat.getDrawable(activity as Context, 2131165761)
            ?.let { it.toBitmap() }
            ?.let { mapboxStyle.addImage("selectedEvChargingImage", it, false) }

        ContextCompat.getDrawable(activity as Context, 2131165763)
            ?.let { it.toBitmap() }
            ?.let { mapboxStyle.addImage("selectedZone", it, false) }

        ContextCompat.getDrawable(activity as Context, 2131165854)
            ?.let { it.toBitmap() }
            ?.let { mapboxStyle.addImage("cluster", it, true) }

        ContextCompat.getDrawable(activity as Context, 2131165379)
            ?.let { it.toBitmap() }
            ?.let { mapboxStyle.addImage("evCluster", it, true) }

        // availability POI pins
        ContextCompat.getDrawable(activity as Context, 2131165836)
            ?.let { it.toBitmap() }
            ?.let { mapboxStyle.addImage("noAvailabilityDataZone", it, false) }

        ContextCompat.getDrawable(activity as Context, 2131165646)
            ?.let { it.toBitmap() }
            ?.let { mapboxStyle.addImage("highAvailabilityZone", it, false) }

        ContextCompat.getDrawable(activity as Context, 2131165794)
            ?.let { it.toBitmap() }
            ?.let { mapboxStyle.addImage("mediumAvailabilityZone", it, false) }

        ContextCompat.getDrawable(activity as Context, 2131165748)
            ?.let { it.toBitmap() }
            ?.let { mapboxStyle.addImage("lowAvailabilityZone", it, false) }
    }

    /**
     * Images come first so layer icon names resolve, and the zone source is added before the zone
     * layers. Layers draw in the order added, so cluster and cluster-size layers sit above the
     * zone pins, and each selected layer above its unselected one. With EV charging enabled, the
     * EV source and layers are added instead of the POI source and layer.
     */
    private fun addAllLayers(
        mapZones: List<Zone>,
        mapboxStyle: Style,
    ) {
        addMapImages(mapboxStyle)
        updateZoneSource(mapZones, mapboxStyle)
        if (findParkingViewModel.evChargingEnabled()) {
            updateEvChargingSource(mapZones, mapboxStyle)
            addEvChargingZoneLayer(mapboxStyle)
            addSelectedEvChargingZoneSource(mapboxStyle)
            addSelectedEvChargingZoneLayer(mapboxStyle)
        } else {
            addStaticPoiSource(mapboxStyle)
            addPoiLayer(mapboxStyle)
        }

        addZoneLayer(mapboxStyle)
        addSelectedZoneSource(mapboxStyle)
        addSelectedZoneLayer(mapboxStyle)
        addClusterLayers(mapboxStyle)
        addClusterSizeLayers(mapboxStyle)
    }
}
