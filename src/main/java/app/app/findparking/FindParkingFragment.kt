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
import androidx.core.content.ContextCompat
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
import com.google.android.material.floatingactionbutton.FloatingActionButton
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
import com.mapbox.maps.mapsOptions
import com.mapbox.maps.toCameraOptions
import config.MapConfig
import extensions.getColorCompat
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
import payment.ConfirmPaymentSharedViewModel
import app.notifications.pager.PagerNotificationHolder
import util.LocationUtils

class FindParkingFragment : BaseFragment() {

    companion object

    lateinit var mainNavigationEventHandler: MainNavigationEventHandler

    lateinit var findParkingViewModel: FindParkingViewModel

    lateinit var confirmPaymentSharedViewModel: ConfirmPaymentSharedViewModel

    private lateinit var poiMapDelegate: MapFeatureClickHandler
    private lateinit var findParkingMapDelegate: FindParkingMapDelegate

    private var findParkingButton: MaterialButton? = null
    private var findEvStationButton: MaterialButton? = null

    private var mapView: MapView? = null
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private var locationFab: FloatingActionButton? = null
    private var detailsCard: MaterialCardView? = null
    private var recenterButton: Button? = null
    private var styleLoaded = false
    private var autoCenter = true
    private val pulseAnimator = ValueAnimator()
    private var screenName = "screen_view_find_parking"

    private var bottomSheetFragment: NearbyZonesBottomSheetFragment? = null
    private lateinit var fpBinding: FindParkingBinding

    /**
     * Registered as a property initializer because AndroidX only allows activity result launchers
     * to be registered before the fragment is created. A grant of either fine or coarse location
     * counts as granted. A key that is absent or false counts as not granted.
     */
    private var permissionLauncher =
        registerForActivityResult(f.b_2()) { result: Map<String, Boolean> ->
            if (result[Manifest.permission.ACCESS_FINE_LOCATION] != true &&
                result[Manifest.permission.ACCESS_COARSE_LOCATION] != true
            ) {
                findParkingViewModel.setLocationPermission(false, FindParkingViewModel.PermissionType.PERMISSION)
            } else {
                findParkingViewModel.setLocationPermission(true, FindParkingViewModel.PermissionType.PERMISSION)
            }
        }

    private val selectedZoneObserver =
        Observer<Zone?> { selectedZone ->
            mapView?.getMapboxMap()?.let { map ->
                if (selectedZone == null && findParkingViewModel.lastSelectedZone != null) {
                    clearSelectedSources(map)
                }
            }
        }

    private val selectedFeatureObserver =
        Observer<Feature?> { selectedFeature ->
            mapView?.getMapboxMap()?.let { map ->
                if (selectedFeature == null && findParkingViewModel.lastSelectedFeature != null) {
                    clearSelectedSources(map)
                }
            }
        }

    private val centerPointObserver =
        Observer<Point> { center ->
            getAnalyticsTracker().trackEvent("find_parking_device_center_point_tapped")
            mapView?.getMapboxMap()?.let { map ->
                resetAndCenterOn(map, center)
            }
        }

    private val recenterButtonObserver =
        Observer<Boolean> { show ->
            showRecenterButton(show)
        }

    private val fabStateObserver =
        Observer<Boolean> { canUseLocation ->
            locationFab?.let {
                setLocationFab(it, canUseLocation)
            }
        }

    private val zonesObserver =
        Observer<Resource<List<Zone>>> { resourceZone ->
            if (resourceZone.status == Status.SUCCESS) {
                // Data equal to the current mapZones data is ignored, so a repeated SUCCESS with
                // the same list doesn't redraw. refreshZones reads zones.value, which already
                // holds this new list.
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

    override fun D1() {
        super.D1()
        // The return value is ignored. The call runs for its side effect of refreshing both
        // location flags in the view model.
        hasLocationPermission()

        findParkingViewModel.checkIfUserHasSession()

        // The observer removes every observer this owner has on sessionId at its first emission,
        // including a null one, so the page switch happens at most once. The cast throws if the
        // host is not a PagerActivity.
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
                // Posting null consumes the notification, so the same SESSION_STARTED is not acted
                // on again.
                PagerNotificationHolder.liveData.postValue(null)
                val activityRef = activity as PagerActivity
                activityRef.showPage(PagerActivity.Page.ACTIVE_SESSION)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbarText()
        initMap()
    }

    /**
     * onCreate runs before onCreateView, so mapView is still null at this point. Observers that
     * touch the map do nothing until initMap has created it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findParkingMapDelegate = FindParkingMapDelegate(findParkingViewModel)
        poiMapDelegate = MapFeatureClickHandler(findParkingViewModel)

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity as Activity)

        findParkingViewModel.zones.reObserve(this, zonesObserver)
        findParkingViewModel.loading.reObserve(this) { _: Resource<*> -> }
        findParkingViewModel.status.reObserve(this) { _: Resource<*> -> }
        findParkingViewModel.user.reObserve(this) { _: User -> }
        findParkingViewModel.selectedZone.reObserve(this, selectedZoneObserver)
        findParkingViewModel.selectedFeature.reObserve(this, selectedFeatureObserver)
        findParkingViewModel.centerPoiPoint.reObserve(this, centerPointObserver)
        findParkingViewModel.uiState.reObserve(this, uiStateObserver)
        findParkingViewModel.recenterButton.reObserve(this, recenterButtonObserver)
        findParkingViewModel.permissionLocation.reObserve(this, fabStateObserver)
        findParkingViewModel.detailResurce.reObserve(this, mapConfigObserver)

        // The last known location may be null. It is posted anyway, and the observer at 228
        // ignores a null value.
        if (hasLocationPermission()) {
            fusedLocationClient.lastLocation.addOnSuccessListener { location: Location? ->
                findParkingViewModel.userLocationTracker.postValue(location)
            }
        }

        // The first non-null location moves the camera to zoom 16 and then detaches this observer.
        // Removal sits outside the map check, so a location that arrives before initMap has made
        // the map is used up without moving the camera. Locations posted later, such as
        // defaultCoordinates at 296 or the fix at 622, are not applied here.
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

    private fun onUiStateChanged(uiState: FindParkingViewModel.UiState) {
        when (uiState) {
            FindParkingViewModel.UiState.NEARBY_ZONES_BOTTOM_SHEET_CONTAINER_VIEW_LOADED -> {
                // The sheet's views become available only after it reports this state. Until then
                // these fields stay null, and every use elsewhere goes through a safe call.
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

            FindParkingViewModel.UiState.SHOW_NEARBY_ZONES_BOTTOM_SHEET -> {
                findParkingViewModel.setNearbySheetState(6)
                findParkingViewModel.setPagerSwipeEnabled(false)
            }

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

            // Unlike the two states above, this one leaves the nearby sheet's visible flag
            // unchanged.
            FindParkingViewModel.UiState.SHOW_OVERLAPPING_BOTTOM_SHEET -> {
                prepareForDetails()
                mainNavigationEventHandler.showOverlappingZones(childFragmentManager, fpBinding.bottomSheetContainer)
            }

            else -> {}
        }
    }

    private fun onMapConfigResource(resource: Resource<MapConfig>) {
        // Only SUCCESS is handled. Loading and error resources change nothing.
        when (resource.status) {
            Status.SUCCESS -> {
                resource.data?.let { config ->
                    val minZoom = config.minZoom
                    mapView?.getMapboxMap()?.let { map ->
                        val boundsOptions = CameraBoundsOptions.Builder().minZoom(minZoom.toDouble()).build()
                        map.setBounds(boundsOptions)
                    }
                }
                resource.data?.defaultCoordinates?.let { coordinates ->
                    findParkingViewModel.userLocationTracker.postValue(
                        findParkingViewModel.createLocation(coordinates.first, coordinates.second),
                    )
                }
                // Once the style has loaded, a saved camera state takes priority over the default
                // camera from updateCamera.
                resource.data?.styleUrl?.let { styleUrl ->
                    mapView?.getMapboxMap()?.let { map ->
                        map.loadStyleUri(styleUrl) { _ ->
                            findParkingViewModel.lastCameraState?.let { state ->
                                map.setCamera(state.toCameraOptions())
                            } ?: findParkingViewModel.updateCamera(map)
                        }
                    }
                }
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
                // The existing POI object receives the new data first. Then a new object under id
                // "staticPOIs" replaces the view model's copy; it is built with the same chained
                // arguments as the "zones" and "evChargingZoneZones" sources.
                resource.data?.staticPoisData?.let { poisData ->
                    findParkingViewModel.getAvailabilityPoiSource()?.let { source ->
                        a5.c_2.q(source, poisData, null, 2, null)
                    }
                    findParkingViewModel.setAvailabilityPoiSource(
                        a5.c_2.a_2.f(a5.c_2.a_2("staticPOIs"), poisData, null, 2, null)
                            .b(true)
                            .c(22L)
                            .d(50L)
                            .p(true)
                            .a(),
                    )
                    refreshZones()
                }
                resource.data?.let { config ->
                    findParkingViewModel.setAvailabilityEnabled(config.availabilityEnabled)
                }
                // Every category gets the same icon resource. If the loop or setPoiCategories
                // throws, the exception is printed and earlier categories stay in effect.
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
                resource.data?.chargingSettings?.let { settings ->
                    findParkingViewModel.setShowChargingFilter(settings.showChargingFilter)
                }
                // A null paymentEnabled leaves the previous value in place.
                resource.data?.chargingSettings?.let { settings ->
                    settings.paymentEnabled?.let { paymentEnabled ->
                        findParkingViewModel.setChargingPaymentEnabled(paymentEnabled)
                    }
                }
            }

            else -> {}
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        fpBinding = FindParkingBinding.inflate(inflater, container, false)
        return fpBinding.root
    }

    /**
     * Without a context no map is created. Every later mapView?. call then does nothing.
     */
    private fun initMap() {
        val context = context ?: return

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
        val extensions =
            listOf(
                f5.o_2.c_2("MAPBOX_CAMERA_PLUGIN_ID"),
                f5.o_2.c_2("MAPBOX_GESTURES_PLUGIN_ID"),
                f5.o_2.c_2("MAPBOX_COMPASS_PLUGIN_ID"),
                f5.o_2.c_2("MAPBOX_LOCATION_COMPONENT_PLUGIN_ID"),
                f5.o_2.c_2("MAPBOX_ANNOTATION_PLUGIN_ID"),
                f5.o_2.c_2("MAPBOX_LIFECYCLE_PLUGIN_ID"),
            )
        val accessToken = getString(2131821000)

        // These process-wide options are set before the map view is created, which is when Mapbox
        // reads them.
        MapboxOptions.accessToken = accessToken

        MapboxOptions.mapsOptions.tileStoreUsageMode = TileStoreUsageMode.DISABLED

        // Used until a location or a saved camera state arrives. Zoom 16 matches the zoom used at
        // 231 and 619.
        val defaultCameraOptions: CameraOptions =
            CameraOptions
                .Builder()
                .center(Point.fromLngLat(-80.8431, 35.2271))
                .zoom(16.0)
                .bearing(34.33)
                .build()

        val mapInitOptions =
            MapInitOptions(
                context,
                mapOptions,
                extensions,
                defaultCameraOptions,
                true,
            )

        mapView = ParkingMapView(context, mapInitOptions)
        fpBinding.mapCanvasContainer.addView(mapView)

        mapView?.getMapboxMap()?.let { map ->
            if (findParkingViewModel.permissionLocation.value == true) {
                enableUserLocation(mapView!!)
            }
            mapView?.let { p5.g_2.d(it) }?.o(false)

            mapView?.let { l5.b_2.b(it) }?.d(false)
            addMapListeners(map)
        }
    }

    private fun addMapListeners(map: MapboxMap) {
        map.subscribeMapIdle { _ ->
            findParkingViewModel.updateCameraState(map.cameraState)
            val perimeterZone = map.coordinateBoundsForCamera(map.cameraState.toCameraOptions())
            // The value from d6.b_2.a for the viewport corners is scaled by 1000 and halved. For
            // example, 3.2 becomes 3200 and then 1600, which is posted as an Int; toInt truncates
            // any fraction.
            val metersPerZoneViewPort = d6.b_2.a(perimeterZone.northeast, perimeterZone.southwest) * 1000
            findParkingViewModel.zoneViewPoint.postValue((metersPerZoneViewPort / 2).toInt())
        }

        p5.g_2.b(
            map,
            object : p5.k_2 {
                override fun a(detector: I4.d_2) {
                    // autoCenter is switched back on only at 552, on the first style load.
                    autoCenter = false
                    findParkingViewModel.hideRecenterButton()
                    findParkingViewModel.deselectZone()
                    locationFab?.setImageDrawable(
                        ContextCompat.getDrawable(activity as Context, 2131165701),
                    )
                }

                override fun b(detector: I4.d_2): Boolean = false

                override fun c(detector: I4.d_2) {
                    findParkingViewModel.onUserMap { clearSelectedSources(map) }
                }
            },
        )

        // The camera center stands in as the user location only while selectedTransportMode is 5,
        // 4 or unset. The Location built here carries only latitude and longitude; its other
        // fields keep their defaults.
        map.subscribeCameraChanged { _ ->
            if (findParkingViewModel.selectedTransportMode.value == 5 ||
                findParkingViewModel.selectedTransportMode.value == 4 ||
                findParkingViewModel.selectedTransportMode.value == null
            ) {
                findParkingViewModel.updateUserLocation(
                    Location("gps").apply {
                        latitude = map.cameraState.center.latitude()
                        longitude = map.cameraState.center.longitude()
                    },
                )
            }
        }

        // The first query is limited to the five selectable layers. Its first hit goes to both
        // delegates, and the cluster lookup is skipped.
        p5.g_2.a(map) { point: Point ->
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
                    // The check is strictly greater than 18. At zoom 18 or below the camera
                    // animates toward the tap. Above 18, up to 100 leaves of the hit are sent to
                    // both delegates, and either may receive a null collection.
                    if (map.cameraState.zoom > 18.0) {
                        map.getGeoJsonClusterLeaves(
                            cluster.queriedFeature.source,
                            cluster.queriedFeature.feature,
                            100L,
                        ) { leaves ->
                            findParkingMapDelegate.onClusterLeaves(leaves.value?.featureCollection)
                            poiMapDelegate.onClusterLeaves(leaves.value?.featureCollection)
                        }
                    } else {
                        // getCenterPoint returns camera options and a duration in milliseconds.
                        // Only center, zoom, bearing and pitch are copied across; other options in
                        // the result are dropped.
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
                            g5.s_2.a_2()
                                .apply { b(newcenter.second) }
                                .a()
                        g5.i_2.e(
                            map,
                            cameraOptions,
                            durationAnimation,
                            null,
                        )
                    }
                }
            }
            true
        }
    }

    /**
     * The first call builds all images, sources and layers from the unfiltered list and returns,
     * so the initial draw shows every zone. Later calls split by mode instead. styleLoaded and
     * autoCenter are only set to true here, once per fragment instance.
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
        // EV mode keeps zones with at least one charging zone of type "ocpi_location" and empties
        // the parking data. Parking mode keeps parkingEnabled zones with no charging zones and
        // empties the EV data. A zone with charging zones but none of type "ocpi_location" shows
        // in neither mode.
        if (findParkingViewModel.findEvStationClicked()) {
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
        if ((Z4.d_2.b(style, "staticPOIs") as a5.c_2?) == null) return
        refreshStaticPois(style)
    }

    private fun showRecenterButton(show: Boolean) {
        recenterButton?.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun showDetailsCard(show: Boolean) {
        detailsCard?.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun enableUserLocation(view: MapView) {
        val context = context ?: return

        // Only an explicit false triggers the request, so a null permissionGranted falls through
        // to the next check. The same applies to servicesLocation at 600. Each early return leaves
        // the location component untouched.
        if (findParkingViewModel.permissionGranted.value == false) {
            permissionLauncher.a(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                ),
            )
            return
        }

        // Check if location services (GPS) are enabled
        if (findParkingViewModel.servicesLocation.value == false) {
            LocationUtils.showEnableLocationDialog(context)
            return
        }

        val locationComponent = s5.m_2.c(view)
        locationComponent.enabled = true
        locationComponent.q(f5.c_2(bearingImage = ImageHolder.from(2131165682)))

        // The token is never cancelled, so the request runs until it ends. A null result, meaning
        // no fix, leaves the camera where it is.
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
     * The click listener is replaced on every call. A tap always goes through enableUserLocation's
     * checks, so tapping while permission is denied launches the request again.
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
            if (autoCenter || canUseLocation) {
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
     * No map means nothing happens. Missing zone data counts as an empty list, which clears the
     * drawn zones on any call after the first.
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
     * gets the inactive ones. Both reset the occupancy filter to 0, set the sheet level to 5 and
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
            findParkingViewModel.setBottomSheetLevel(5)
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
            findParkingViewModel.setBottomSheetLevel(5)
            findParkingViewModel.userLocationTracker.value?.let { findParkingViewModel.navigateToLocation(it) }
            refreshZones()
        }
    }

    /**
     * A new sheet instance is made on each call and kept for the view lookups at 242. Its views
     * are not available yet when the UI state is set here.
     */
    private fun showFindParkingBottomSheet() {
        val sheet = NearbyZonesBottomSheetFragment()
        bottomSheetFragment = sheet

        val transaction = childFragmentManager.beginTransaction()
        transaction.p(2131231181, sheet, "FIND_PARKING_BOTTOM_SHEET_MANAGER_FRAGMENT")
        transaction.g()

        findParkingViewModel.setUiState(FindParkingViewModel.UiState.SHOW_NEARBY_ZONES_BOTTOM_SHEET)
    }

    private fun resetAndCenterOn(
        map: MapboxMap,
        point: Point,
    ) {
        clearSelectedSources(map)
        centerOnPoint(point, map)
    }

    /**
     * Returns half the divider height expressed in degrees of latitude. For example, a 200 px
     * divider gives 100 px; on a 2000 px tall map showing a 0.01° latitude span, that is 0.0005°.
     */
    private fun getLatitudeOffset(map: MapboxMap): Double {
        val dividerBottomSheet = findParkingViewModel.getDividerHeightFromResource() / 2.0

        val bounds =
            map.coordinateBoundsForCamera(map.cameraState.toCameraOptions())
        return dividerBottomSheet / map.getSize().height * bounds.latitudeSpan()
    }

    private fun centerOnPoint(
        point: Point,
        map: MapboxMap,
    ) {
        // Moving the camera center south by the offset places the point higher on screen by half
        // the divider height, which keeps it clear of the bottom sheet.
        val centeredPoint =
            Point.fromLngLat(
                point.longitude(),
                point.latitude() - getLatitudeOffset(map),
            )

        val cameraOptions =
            CameraOptions.Builder().apply {
                center(centeredPoint)
            }.build()
        val animationOptions = g5.s_2.a_2().apply { b(1000L) }.a()
        g5.i_2.e(map, cameraOptions, animationOptions, null)

        // The pixel is taken from the camera as it stands when the 1000 ms animation begins, not
        // where the point will sit once the animation ends.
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
     * Without a style this does nothing. A source that is missing or of another type is logged and
     * skipped.
     */
    private fun clearSelectedSources(map: MapboxMap) {
        val style = map.style ?: return

        val selectedZoneSource = Z4.d_2.b(style, "selectedZoneSource")
        if (selectedZoneSource !is a5.c_2) {
            MapboxLogger.logW(
                "StyleSourcePlugin",
                "Given sourceId = selectedZoneSource is not requested type in getSourceAs.",
            )
        }
        (selectedZoneSource as? a5.c_2)?.let { a5.c_2.q(it, "null", null, 2, null) }

        val selectedEvSource = Z4.d_2.b(style, "selectedEvChargingZoneSource")
        if (selectedEvSource !is a5.c_2) {
            MapboxLogger.logW(
                "StyleSourcePlugin",
                "Given sourceId = selectedEvChargingZoneSource is not requested type in getSourceAs.",
            )
        }
        (selectedEvSource as? a5.c_2)?.let { a5.c_2.q(it, "null", null, 2, null) }
    }

    private fun onSelectedFeaturesQueried(
        map: MapboxMap,
        point: Point,
        expected: Expected<String, MutableList<QueriedRenderedFeature>>,
    ) {
        // Only the first hit is considered. Both checks read the same source value, so at most one
        // layer pulses.
        val queriedFature = expected.value?.firstOrNull()?.queriedFeature?.source
        if (queriedFature == "zones") {
            map.style?.let { style ->
                val layer = T4.c_2.b(style, "selectedZoneLayer") as? U4.o_2
                if (layer == null) {
                    MapboxLogger.logE(
                        "Mbgl-LayerUtils",
                        "Given layerId = selectedZoneLayer is not requested type in Layer",
                    )
                }
                layer?.let { startPulseAnimation(it, point, map) }
            }
        }

        val queriedFature2 = expected.value?.firstOrNull()?.queriedFeature?.source
        if (queriedFature2 == "evChargingZoneZones") {
            map.style?.let { style ->
                val layer = T4.c_2.b(style, "selectedEvChargingZoneLayerId") as? U4.o_2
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
     * frame are swallowed so the animation keeps running.
     */
    private fun startPulseAnimation(
        layer: U4.o_2,
        point: Point? = null,
        map: MapboxMap? = null,
    ) {
        pulseAnimator.setObjectValues(0.01f, 0.08f)
        pulseAnimator.duration = 1000L
        pulseAnimator.interpolator = BounceInterpolator()
        pulseAnimator.addUpdateListener {
            try {
                val iconSize = it.animatedValue as Float
                layer.d(iconSize.toDouble())
            } catch (e: Exception) {
            }
        }
        pulseAnimator.start()
        pulseAnimator.addListener(
            object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {}

                // Update listeners are cleared at the end so later runs don't also drive this
                // layer. Selection only follows when both map and point were passed. The
                // layer-creation callers pass neither, so for them this method only animates.
                override fun onAnimationEnd(animation: Animator) {
                    pulseAnimator.removeAllUpdateListeners()
                    if (map != null && point != null) {
                        selectFeatureAt(map, point)
                    }
                }

                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationStart(animation: Animator) {}
            },
        )
    }

    private fun selectFeatureAt(
        map: MapboxMap,
        point: Point,
    ) {
        val screenCoordinate = map.pixelForCoordinate(point)
        // The layer set follows the current mode. In EV mode a POI hit is never returned, and in
        // parking mode an EV hit is never returned.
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
            // The first hit is copied into the selected source that matches its own source. A POI
            // hit matches neither branch and selects nothing.
            if (feature.queriedFeature.source == "evChargingZoneZones") {
                val source =
                    map.style?.let { style ->
                        val evSource = Z4.d_2.b(style, "selectedEvChargingZoneSource")
                        if (evSource !is a5.c_2) {
                            MapboxLogger.logW(
                                "StyleSourcePlugin",
                                "Given sourceId = selectedEvChargingZoneSource is not requested type in getSourceAs.",
                            )
                        }
                        evSource as? a5.c_2
                    }
                source?.let { a5.c_2.s(it, feature.queriedFeature.feature, null, 2, null) }
            }
            if (feature.queriedFeature.source == "zones") {
                val source =
                    map.style?.let { style ->
                        val zoneSource = Z4.d_2.b(style, "selectedZoneSource")
                        if (zoneSource !is a5.c_2) {
                            MapboxLogger.logW(
                                "StyleSourcePlugin",
                                "Given sourceId = selectedZoneSource is not requested type in getSourceAs.",
                            )
                        }
                        zoneSource as? a5.c_2
                    }
                source?.let { a5.c_2.s(it, feature.queriedFeature.feature, null, 2, null) }
            }
        }
    }

    /**
     * Without a context the title text is set to null and the toolbar title is left unchanged.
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

    override fun setupToolbar(toolbar: MaterialToolbar) {
        super.setupToolbar(toolbar)
        // load menu onto parking toolbar
        toolbar.z(2131558405)
        toolbar.menu.findItem(2131230777).icon?.setTint(
            ContextCompat.getColor(activity as Context, 2131034171),
        )
        // navigate to the session screen on menu item click
        toolbar.setOnMenuItemClickListener { menuItem ->
            if (menuItem.itemId == 2131230777) {
                getAnalyticsTracker().trackEvent("find_parking_parking_session_icon")
                val activityRef = activity as PagerActivity
                activityRef.showPage(PagerActivity.Page.ACTIVE_SESSION)
                true
            } else {
                super.w1(menuItem)
            }
        }
    }

    /**
     * Both flags are rewritten on every call. Services are judged by the GPS provider alone, so a
     * device with only network location counts as off. Without a context this returns false and
     * leaves both flags unchanged.
     */
    private fun hasLocationPermission(): Boolean {
        val context = context ?: return false
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // Update permission state
        findParkingViewModel.setLocationPermission(
            H4.a_2.a.a(context),
            FindParkingViewModel.PermissionType.PERMISSION,
        )
        findParkingViewModel.setLocationPermission(
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER),
            FindParkingViewModel.PermissionType.SERVICES,
        )

        return findParkingViewModel.permissionLocation.value == true
    }

    private fun addPoiLayer(style: Style) {
        val poiLayer =
            U4.q_2.a("poiLayerId", "staticPOIs") {
                d(0.08)
                // The mode is read once, when the layer is created. The 0.08 here matches the
                // value the pulse animation ends on.
                if (findParkingViewModel.evModeSelected() == true) {
                    k("evChargeZone")
                } else {
                    b(S4.a_2.b.b(R4.a_2.c("#"), R4.a_2.a("color")))
                    k("unselectedZone")
                }
            }
        T4.c_2.a(style, poiLayer)
        startPulseAnimation(poiLayer)
    }

    private fun addEvChargingZoneLayer(mapboxStyle: Style) =
        context?.let {
            val evChargingLayer =
                U4.q_2.a("evChargingZoneLayerId", "evChargingZoneZones") {
                    k("unselectedEvChargingImage")
                }
            T4.c_2.a(mapboxStyle, evChargingLayer)
            startPulseAnimation(evChargingLayer)
        }

    private fun addZoneLayer(mapboxStyle: Style) =
        context?.let {
            val zoneLayer =
                U4.q_2.a("zoneLayerId", "zones") {
                    k("{icon}")
                }
            T4.c_2.a(mapboxStyle, zoneLayer)
            startPulseAnimation(zoneLayer)
        }

    private fun updateZoneSource(
        mapZones: List<Zone>,
        mapboxStyle: Style,
    ) = context?.let {
        val existingSource = Z4.d_2.b(mapboxStyle, "zones") as a5.c_2?
        val featureCollection =
            FeatureCollection.fromFeatures(
                mapZones.map { zone ->
                    val icon = zone.occupancy?.occupancyLevel?.icon ?: "noAvailabilityDataZone"
                    Feature.fromJson(zone.toGeoJsonItem(icon))
                },
            )
        // When the lookup returns null, a new object is built around featureCollection with the
        // same chained arguments as at 329. Otherwise the existing one receives featureCollection.
        // Without a context nothing is written.
        if (existingSource == null) {
            Z4.d_2.a(
                mapboxStyle,
                a5.c_2.a_2.h(a5.c_2.a_2("zones"), featureCollection, null, 2, null)
                    .b(true)
                    .c(22L)
                    .d(50L)
                    .p(true)
                    .a(),
            )
        } else {
            a5.c_2.u(existingSource, featureCollection, null, 2, null)
        }
    }

    private fun updateEvChargingSource(
        mapZones: List<Zone>,
        mapboxStyle: Style,
    ) = context?.let {
        val existingSource = Z4.d_2.b(mapboxStyle, "evChargingZoneZones") as a5.c_2?
        val featureCollection =
            FeatureCollection.fromFeatures(
                mapZones.map { zone ->
                    val icon = zone.occupancy?.occupancyLevel?.icon ?: "noAvailabilityDataZone"
                    Feature.fromJson(zone.toGeoJsonItem(icon))
                },
            )
        if (existingSource == null) {
            Z4.d_2.a(
                mapboxStyle,
                a5.c_2.a_2.h(a5.c_2.a_2("evChargingZoneZones"), featureCollection, null, 2, null)
                    .b(true)
                    .c(22L)
                    .d(50L)
                    .p(true)
                    .a(),
            )
        } else {
            a5.c_2.u(existingSource, featureCollection, null, 2, null)
        }
    }

    /**
     * Created empty. selectFeatureAt fills it and clearSelectedSources empties it.
     */
    private fun addSelectedZoneSource(mapboxStyle: Style) {
        Z4.d_2.a(mapboxStyle, a5.c_2.a_2("selectedZoneSource").a())
    }

    private fun addSelectedZoneLayer(mapboxStyle: Style) =
        context?.let {
            T4.c_2.a(
                mapboxStyle,
                U4.q_2.a("selectedZoneLayer", "selectedZoneSource") {
                    k("selectedZone")
                },
            )
        }

    private fun addSelectedEvChargingZoneSource(mapboxStyle: Style) {
        Z4.d_2.a(mapboxStyle, a5.c_2.a_2("selectedEvChargingZoneSource").a())
    }

    private fun addSelectedEvChargingZoneLayer(mapboxStyle: Style) =
        context?.let {
            T4.c_2.a(
                mapboxStyle,
                U4.q_2.a("selectedEvChargingZoneLayerId", "selectedEvChargingZoneSource") {
                    k("selectedEvChargingImage")
                },
            )
        }

    /**
     * Added only when the view model holds one, nothing is registered under "staticPOIs" yet, and
     * EV charging is off.
     */
    private fun addStaticPoiSource(style: Style) {
        val poiSource = findParkingViewModel.getAvailabilityPoiSource()
        if (poiSource != null &&
            Z4.d_2.b(style, "staticPOIs") == null &&
            !findParkingViewModel.evChargingEnabled()
        ) {
            Z4.d_2.a(style, poiSource)
        }
    }

    private fun refreshStaticPois(style: Style) {
        if ((Z4.d_2.b(style, "staticPOIs") as a5.c_2?) == null) {
            return
        }
        addStaticPoiSource(style)
    }

    private fun addClusterSizeLayers(mapboxStyle: Style) {
        T4.c_2.a(
            mapboxStyle,
            U4.q_2.a("zoneClusterSize", "zones") {
                x(S4.a_2.b.f(R4.a_2.c("point_count")))
            },
        )
        T4.c_2.a(
            mapboxStyle,
            U4.q_2.a("evClusterSize", "evChargingZoneZones") {
                x(S4.a_2.b.f(R4.a_2.c("point_count")))
            },
        )
        T4.c_2.a(
            mapboxStyle,
            U4.q_2.a("poiClusterSize", "staticPOIs") {
                x(S4.a_2.b.f(R4.a_2.c("point_count")))
            },
        )
    }

    private fun addClusterLayers(mapboxStyle: Style) =
        context?.let {
            // Point count thresholds, one layer per level and source
            val levels = listOf(150L, 20L, 0L)

            levels.forEachIndexed { i, v ->
                val zoneClusterLayer =
                    U4.q_2.a("cluster-zone-$i", "zones") {
                        k("cluster")
                    }
                val zoneOut =
                    if (i == 0) {
                        val expressions = S4.a_2.b
                        expressions.a(
                            expressions.f(R4.a_2.c("point_count")),
                            expressions.e(expressions.n(R4.a_2.a("point_count")), R4.a_2.b(v)),
                        )
                    } else {
                        val expressions = S4.a_2.b
                        expressions.a(
                            expressions.f(R4.a_2.c("point_count")),
                            expressions.e(expressions.n(R4.a_2.a("point_count")), R4.a_2.b(v)),
                            expressions.l(expressions.n(R4.a_2.a("point_count")), R4.a_2.b(levels[i - 1])),
                        )
                    }
                zoneClusterLayer.x(zoneOut)
                T4.c_2.a(mapboxStyle, zoneClusterLayer)

                val evClusterLayer =
                    U4.q_2.a("cluster-ev-$i", "evChargingZoneZones") {
                        k("evCluster")
                    }
                val evOut =
                    if (i == 0) {
                        val expressions = S4.a_2.b
                        expressions.a(
                            expressions.f(R4.a_2.c("point_count")),
                            expressions.e(expressions.n(R4.a_2.a("point_count")), R4.a_2.b(v)),
                        )
                    } else {
                        val expressions = S4.a_2.b
                        expressions.a(
                            expressions.f(R4.a_2.c("point_count")),
                            expressions.e(expressions.n(R4.a_2.a("point_count")), R4.a_2.b(v)),
                            expressions.l(expressions.n(R4.a_2.a("point_count")), R4.a_2.b(levels[i - 1])),
                        )
                    }
                evClusterLayer.x(evOut)
                T4.c_2.a(mapboxStyle, evClusterLayer)

                val poiClusterLayer =
                    U4.q_2.a("cluster-poi-$i", "staticPOIs") {
                        k("cluster")
                    }
                val poiOut =
                    if (i == 0) {
                        val expressions = S4.a_2.b
                        expressions.a(
                            expressions.f(R4.a_2.c("point_count")),
                            expressions.e(expressions.n(R4.a_2.a("point_count")), R4.a_2.b(v)),
                        )
                    } else {
                        val expressions = S4.a_2.b
                        expressions.a(
                            expressions.f(R4.a_2.c("point_count")),
                            expressions.e(expressions.n(R4.a_2.a("point_count")), R4.a_2.b(v)),
                            expressions.l(expressions.n(R4.a_2.a("point_count")), R4.a_2.b(levels[i - 1])),
                        )
                    }
                poiClusterLayer.x(poiOut)
                T4.c_2.a(mapboxStyle, poiClusterLayer)
            }
        }

    /**
     * A drawable that fails to load is skipped silently. Only "cluster" and "evCluster" pass true
     * as the third addImage argument, which registers them as SDF images so their color can be
     * set. The cast throws if the fragment is detached.
     */
    private fun addMapImages(mapboxStyle: Style) {
        // Add Images
        ContextCompat.getDrawable(activity as Context, 2131165687)
            ?.let { H.b_2.b(it, 0, 0, null, 7, null) }
            ?.let { mapboxStyle.addImage("evChargeZone", it, false) }

        ContextCompat.getDrawable(activity as Context, 2131165762)
            ?.let { H.b_2.b(it, 0, 0, null, 7, null) }
            ?.let { mapboxStyle.addImage("unselectedZone", it, false) }

        ContextCompat.getDrawable(activity as Context, 2131165380)
            ?.let { H.b_2.b(it, 0, 0, null, 7, null) }
            ?.let { mapboxStyle.addImage("unselectedEvChargingImage", it, false) }

        ContextCompat.getDrawable(activity as Context, 2131165761)
            ?.let { H.b_2.b(it, 0, 0, null, 7, null) }
            ?.let { mapboxStyle.addImage("selectedEvChargingImage", it, false) }

        ContextCompat.getDrawable(activity as Context, 2131165763)
            ?.let { H.b_2.b(it, 0, 0, null, 7, null) }
            ?.let { mapboxStyle.addImage("selectedZone", it, false) }

        ContextCompat.getDrawable(activity as Context, 2131165854)
            ?.let { H.b_2.b(it, 0, 0, null, 7, null) }
            ?.let { mapboxStyle.addImage("cluster", it, true) }

        ContextCompat.getDrawable(activity as Context, 2131165379)
            ?.let { H.b_2.b(it, 0, 0, null, 7, null) }
            ?.let { mapboxStyle.addImage("evCluster", it, true) }

        // availability POI pins
        ContextCompat.getDrawable(activity as Context, 2131165836)
            ?.let { H.b_2.b(it, 0, 0, null, 7, null) }
            ?.let { mapboxStyle.addImage("noAvailabilityDataZone", it, false) }

        ContextCompat.getDrawable(activity as Context, 2131165646)
            ?.let { H.b_2.b(it, 0, 0, null, 7, null) }
            ?.let { mapboxStyle.addImage("highAvailabilityZone", it, false) }

        ContextCompat.getDrawable(activity as Context, 2131165794)
            ?.let { H.b_2.b(it, 0, 0, null, 7, null) }
            ?.let { mapboxStyle.addImage("mediumAvailabilityZone", it, false) }

        ContextCompat.getDrawable(activity as Context, 2131165748)
            ?.let { H.b_2.b(it, 0, 0, null, 7, null) }
            ?.let { mapboxStyle.addImage("lowAvailabilityZone", it, false) }
    }

    /**
     * Images are registered before any layer that names them. The EV set and the POI set are
     * exclusive, chosen by evChargingEnabled at the first style load. In EV mode the first draw
     * gives "evChargingZoneZones" the full unfiltered list.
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
