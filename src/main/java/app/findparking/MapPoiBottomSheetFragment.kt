/*
 * Shows one selected map feature in a hideable bottom sheet and keeps FindParkingViewModel
 * informed of the sheet's visible height. The sheet's state follows the view model's
 * poiSheetState, while selectedFeature fills in name, address, spaces, an optional booking link
 * and a directions button. behavior and binding exist only after onViewCreated has run
 * setupBottomSheet. When the sheet reaches STATE_HIDDEN, the fragment removes itself from its
 * parent fragment manager by tag.
 */
package app.findparking

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import app.R
import app.ui.binding.PoiBottomSheetBinding
import base.BaseFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import io.parking.core.data.reObserve
import java.util.Locale
import javax.inject.Inject
import legend.MapLegendPinsAdapter
import navigation.MainNavigationEventHandler

class MapPoiBottomSheetFragment : BaseFragment() {

    /**
     * Only the hidden state is handled: if the view model reports that a feature was selected, the
     * UI returns to the nearby zones sheet. The fragment under the tag is then removed; if none
     * has that tag, the transaction commits empty.
     */
    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(view: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                findParkingViewModel.onPoiSheetHidden { wasSelected ->
                    if (wasSelected) {
                        findParkingViewModel.setUiState(FindParkingViewModel.UiState.SHOW_NEARBY_ZONES_BOTTOM_SHEET)
                    }

                    parentFragmentManager
                        .beginTransaction()
                        .apply {
                            parentFragmentManager
                                .findFragmentByTag("POI_DETAIL_BOTTOM_SHEET_FRAGMENT")
                                ?.let {
                                    remove(it)
                                }
                        }.commit()
                }
            }
        }

        override fun onSlide(view: View, v: Float) = Unit
    }

    private var _binding: PoiBottomSheetBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, which nulls _binding; reading it outside that window
     * throws.
     */
    private val binding get() = _binding!!

    /**
     * Set only when setupLegend finds pins to show; with no pins or a disabled legend it stays
     * uninitialised.
     */
    private lateinit var mapLegendPinsAdapter: MapLegendPinsAdapter

    lateinit var findParkingViewModel: FindParkingViewModel @Inject set
    lateinit var mainNavigationEventHandler: MainNavigationEventHandler @Inject set
    /**
     * Assigned in setupBottomSheet, so onInternalStateChanged and the close button must not run
     * before onViewCreated.
     */
    lateinit var behavior: BottomSheetBehavior<*>

    private val sheetStateObserver = Observer<Int?> {
        onSheetStateChanged(it)
    }

    private val selectedFeatureObserver = Observer<Feature?> {
        onSelectedFeatureChanged(it)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        setupBottomSheet(view = view)

        findParkingViewModel.selectedFeature.reObserve(this, selectedFeatureObserver)

        findParkingViewModel.setPoiSheetState(BottomSheetBehavior.STATE_HALF_EXPANDED)

        // Show the currently selected feature right away
        val feature = findParkingViewModel.selectedFeature.value
        if (feature != null) {
            selectedFeatureObserver.onChanged(feature)
        }

        setupLegend(binding)
    }

    override fun onCreate(
        savedInstanceState: Bundle?,
    ) {
        super.onCreate(savedInstanceState)
        // Observed with the fragment as owner; LiveData delivers only once the fragment is
        // started, which follows onViewCreated, so behavior and binding are ready.
        findParkingViewModel.poiSheetState.observe(this, sheetStateObserver)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = PoiBottomSheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun onSheetStateChanged(newState: Int?) {
        newState?.run {
            onInternalStateChanged(stateInt = newState)
        }
    }

    private fun onInternalStateChanged(stateInt: Int) {
        // Skipped when stateInt already equals behavior.state, so a repeated value posts no new
        // offset.
        if (stateInt != behavior.state) {
            behavior.state = stateInt

            // Visible height of the bottom sheet
            val sheet = binding.bottomSheet
            // With a sheet 1200 px tall whose top sits at 800 px, the offset sent is 400 px.
            findParkingViewModel.setBottomSheetOffset(sheet.height - sheet.top)
        }
    }

    private fun onSelectedFeatureChanged(feature: Feature?) {
        val binding = binding

        if (feature != null) {
            val sheet = binding.bottomSheet
            findParkingViewModel.setBottomSheetOffset(sheet.height - sheet.top)

            showFeature(
                feature = feature,
                binding = binding,
            )
        }
    }

    private fun observeLayoutHeight(view: View) {
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed first so the listener runs once, on the first layout pass, when peekArea
                // has a measured height; later layouts leave peekHeight alone.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)

                behavior.peekHeight = binding.peekArea.height

                // Visible height of the bottom sheet
                findParkingViewModel.setBottomSheetOffset(binding.bottomSheet.height - binding.bottomSheet.top)
            }
        })
    }

    private fun bindFeatureActions(
        feature: Feature,
        binding: PoiBottomSheetBinding,
    ) {
        with(binding) {
            directionsButton.setOnClickListener { onDirectionsClicked(feature, it) }
            closeButton.setOnClickListener { onCloseClicked(it) }
        }
    }

    private fun onCloseClicked(v: View) {
        // The offset is zeroed and the view model is told the POI sheet is hidden. Setting
        // behavior.state to hidden then leads bottomSheetCallback to remove this fragment once the
        // sheet reports STATE_HIDDEN.
        findParkingViewModel.setBottomSheetOffset(0)
        findParkingViewModel.setPoiSheetState(BottomSheetBehavior.STATE_HIDDEN)
        findParkingViewModel.bottomSheetState(BottomSheetBehavior.STATE_HALF_EXPANDED)
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    private fun onDirectionsClicked(
        feature: Feature,
        view: View,
    ) {
        openDirections(feature = feature)
    }

    private fun setupBottomSheet(
        view: View,
    ) {
        // With isFitToContents false the sheet gets a separate half-expanded stop at 0.385 of the
        // parent's height, about 770 px in a 2000 px parent.
        behavior = BottomSheetBehavior.from(binding.bottomSheet).apply {
            isHideable = true
            isFitToContents = false
            halfExpandedRatio = 0.385f
        }

        behavior.apply {
            // Starting hidden means the half-expanded request from onViewCreated differs from the
            // current state, so it passes the guard in onInternalStateChanged and raises the
            // sheet.
            state = BottomSheetBehavior.STATE_HIDDEN
            addBottomSheetCallback(bottomSheetCallback)
        }

        observeLayoutHeight(view = view)
    }

    private fun setupLegend(binding: PoiBottomSheetBinding) {
        // INVISIBLE keeps the legend's space in the layout; returning here leaves the adapter
        // unset.
        if (findParkingViewModel.legendPins.isEmpty() || findParkingViewModel.isLegendDisabled) {
            binding.legendContainer.visibility = View.INVISIBLE
            return
        }

        mapLegendPinsAdapter = MapLegendPinsAdapter()

        binding.legendList.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mapLegendPinsAdapter
        }

        mapLegendPinsAdapter.apply {
            submitPins(findParkingViewModel.legendPins)
            // Comparing with true keeps the legend collapsed when legendExpanded is null.
            setExpanded(findParkingViewModel.legendExpanded == true && !findParkingViewModel.isLegendDisabled)
        }
    }

    private fun showFeature(
        feature: Feature,
        binding: PoiBottomSheetBinding,
    ) {
        val link = feature.getStringProperty("link")

        // The link button is made GONE just below and shown again only for a non-empty link, so
        // its final visibility depends on link alone.
        setContentVisibility(
            linkVisibility = if (link.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE,
            dividerVisibility = View.INVISIBLE,
        )

        val spaces: Number? = feature.getNumberProperty("spaces")

        with(binding) {
            nameText.text = feature.getStringProperty("name")
            addressText.text = feature.getStringProperty("address")
            spacesText.text = spaces?.toString()
            linkButton.visibility = View.GONE
        }

        if (!link.isNullOrEmpty()) {
            val language = Locale.getDefault().language
            val title = try {
                // link_title holds one title per language code, such as {"en": ..., "fr": ...},
                // and a device language of "fr" picks the French entry. A missing language, or a
                // link_title that is not an object, throws a RuntimeException and the rate-unknown
                // string is used instead.
                feature.getProperty("link_title").asJsonObject.get(language).asString
            } catch (e: RuntimeException) {
                getString(R.string.error_title_rate_unknown)
            }

            binding.linkButton.text = title
            binding.linkButton.setOnClickListener { onLinkClicked(link, it) }
            binding.linkButton.visibility = View.VISIBLE
        }

        bindFeatureActions(
            feature = feature,
            binding = binding,
        )

        // Only a Point geometry updates centerPoiPoint; any other geometry, or none, leaves it
        // unchanged.
        feature.geometry()?.let {
            (it as? Point)?.let { point ->
                findParkingViewModel.centerPoiPoint.value = Point.fromLngLat(point.longitude(), point.latitude())
            }
        }
    }

    private fun onLinkClicked(link: String, view: View) {
        // Logged before opening, so the click is recorded even when no app can handle the link.
        analytics.logEvent(
            "Book and Pay",
            bundleOf(
                "Link" to link,
            )
        )

        openLink(link)
    }

    /**
     * Opens the feature's location in Waze, Google Maps or any other map app.
     */
    private fun openDirections(feature: Feature) {
        // Only a Point can become a geo URI; any other geometry, or none, makes the tap do
        // nothing.
        val geometry = feature.geometry() ?: return

        val point = geometry as? Point ?: return

        // For latitude 52.5 and longitude 13.4, this gives geo:52.5,13.4. The Maps query adds the
        // feature's "title" property in parentheses as the pin label.
        val locationUri = Uri.parse("geo:${point.latitude()},${point.longitude()}")
        val namedLocationUri = Uri.parse("geo:0,0?q=${point.latitude()},${point.longitude()}(${feature.getStringProperty("title")})")
        val wazeUri = Uri.parse("geo: ${point.latitude()},${point.longitude()}")

        // Waze is preferred over Google Maps; when neither is installed, any app handling the
        // plain geo URI is used.
        val intent = when {
            isWazeInstalled() -> Intent(Intent.ACTION_VIEW, wazeUri).setPackage("com.waze")
            isMapsAppInstalled() -> Intent(Intent.ACTION_VIEW, namedLocationUri).setPackage("com.google.android.apps.maps")
            else -> Intent(Intent.ACTION_VIEW, locationUri)
        }

        // With no context, or no activity resolving the intent, nothing starts and no error is
        // shown.
        intent.resolveActivity(context?.packageManager ?: return)?.let {
            startActivity(intent)
        }
    }

    private fun setContentVisibility(linkVisibility: Int, dividerVisibility: Int) {
        with(binding) {
            linkButton.visibility = linkVisibility
            linkDivider.visibility = dividerVisibility
        }
    }

    private fun openLink(link: String) {
        try {
            // When no app can open the link, startActivity throws ActivityNotFoundException and
            // the generic error is shown instead.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        } catch (activityNotFoundException: ActivityNotFoundException) {
            showGenericError()
        }
    }

    private fun isMapsAppInstalled(): Boolean {
        return try {
            // getApplicationInfo throws NameNotFoundException for an absent package, mapped to
            // false; a null context gives null, which also yields false.
            context?.packageManager?.getApplicationInfo("com.google.android.apps.maps", 0) != null
        } catch (ex: PackageManager.NameNotFoundException) {
            false
        }
    }

    private fun isWazeInstalled(): Boolean {
        return try {
            context?.packageManager?.getApplicationInfo("com.waze", 0) != null
        } catch (ex: PackageManager.NameNotFoundException) {
            false
        }
    }

    companion object
}
