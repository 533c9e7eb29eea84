/*
 * Lists the view model's overlapping zones in a bottom sheet using NearbyZonesAdapter. onCreate
 * builds the adapter from the city name, subscribes to its clicks and observes overlappingZones.
 * onCreateView inflates the binding. onViewCreated then sets up the sheet behavior, the list, the
 * close button and the peek-height measurement. Tapping a zone selects it and opens the zone
 * details sheet. Hiding this sheet switches the UI state back to nearby zones and removes any
 * zone-detail child fragment. Measured heights go to the view model as both the peek height and
 * the expanded height.
 */
package app.findparking

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.ui.binding.RecyclerScreenBinding
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.reObserve
import io.parking.core.data.zone.Zone
import navigation.MainNavigationEventHandler
import app.session.ui.addDisposable
import javax.inject.Inject

/**
 * A fragment that shows the list of zones in a bottom sheet.
 */
class OverlappingZonesBottomSheetFragment : BaseFragment() {

  private lateinit var viewManager: RecyclerView.LayoutManager
  /**
   * Nullable so that setRecyclerVisibility can return early before setupRecyclerView has assigned
   * it.
   */
  private var recyclerView: RecyclerView? = null

  @Inject lateinit var findParkingViewModel: FindParkingViewModel

  @Inject lateinit var mainNavigationEventHandler: MainNavigationEventHandler

  lateinit var behavior: BottomSheetBehavior<*>

  private lateinit var overlappingZonesBottomSheetContentBinding: RecyclerScreenBinding

  /**
   * Created in onCreate and attached to the list in onViewCreated, so both the list setup and the
   * observer rely on onCreate having run first.
   */
  private lateinit var zonesViewAdapter: NearbyZonesAdapter

  private lateinit var fusedLocationClient: FusedLocationProviderClient

  private fun onZonesResourceChanged(resource: Resource<List<Zone>>) {
    when (resource.status) {
      Status.SUCCESS -> {
        // A success with null data returns without touching the list. LOADING and ERROR are
        // ignored, so the previous list stays on screen.
        val zones = resource.data ?: return
        zonesViewAdapter.submitZones(zones)
        if (zones.isEmpty()) {
          setRecyclerVisibility(recyclerVisible = false, empty = true)
        } else {
          setRecyclerVisibility(recyclerVisible = true, empty = false)
        }
      }
      else -> {}
    }
  }

  private val sheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
    override fun onSlide(bottomSheet: View, slideOffset: Float) {
    }

    override fun onStateChanged(bottomSheet: View, newState: Int) {
      if (newState == BottomSheetBehavior.STATE_HIDDEN) {
        findParkingViewModel.setUiState(FindParkingViewModel.UiState.SHOW_NEARBY_ZONES_BOTTOM_SHEET)
        // A transaction is begun on every hide but is committed only when a fragment with the
        // zone-detail tag exists.
        val transaction = childFragmentManager.beginTransaction()
        val zoneDetailBottomSheet = childFragmentManager.findFragmentByTag("ZONE_DETAIL_BOTTOM_SHEET_FRAGMENT")
        if (zoneDetailBottomSheet != null) {
          transaction.remove(zoneDetailBottomSheet).commit()
        }
      }
    }
  }

  // Hides the list first; it is shown again unless the zone list is empty.
  private fun setRecyclerVisibility(recyclerVisible: Boolean, empty: Boolean) {
    val recyclerView = this.recyclerView ?: return
    // Trace: (true, false) ends VISIBLE and (false, true) stays GONE. Both call sites pass only
    // these two pairs.
    recyclerView.visibility = View.GONE
    if (recyclerVisible) {
      recyclerView.visibility = View.VISIBLE
    } else if (!empty) {
      recyclerView.visibility = View.VISIBLE
    }
  }

  private fun adjustPeekHeight(view: View) {
    // Waits for a layout pass so that heights are measured, then removes itself, so each
    // registration reports only once.
    overlappingZonesBottomSheetContentBinding.getRoot().viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
      override fun onGlobalLayout() {
        overlappingZonesBottomSheetContentBinding.getRoot().viewTreeObserver.removeOnGlobalLayoutListener(this)
        // If the root is 600 px tall and the overlay container is 200 px, the peek height and the
        // expanded height both become 400 px.
        val newPeekHeight = overlappingZonesBottomSheetContentBinding.getRoot().height - overlappingZonesBottomSheetContentBinding.overlayContainer.height
        findParkingViewModel.setPeekHeight(newPeekHeight)
        findParkingViewModel.setExpandedHeight(newPeekHeight)
      }
    })
  }

  private fun setupBottomSheet(view: View) {
    // contentLayout must carry a BottomSheetBehavior inside a CoordinatorLayout, or from throws.
    behavior = BottomSheetBehavior.from(overlappingZonesBottomSheetContentBinding.contentLayout).apply {
      isHideable = true
      isFitToContents = false
      halfExpandedRatio = .385f
      // Unlike the nearby-zones sheet, this one opens half expanded right away.
      state = BottomSheetBehavior.STATE_HALF_EXPANDED
      addBottomSheetCallback(sheetCallback)
    }

    // onViewCreated also calls adjustPeekHeight, so two listeners are registered and each sends
    // its own measurement to the view model.
    adjustPeekHeight(view)
  }

  private fun setupCloseButton() {
    overlappingZonesBottomSheetContentBinding.menuButton.setOnClickListener { onCloseClicked(it) }
  }

  private fun onCloseClicked(view: View) {
    // Hiding fires sheetCallback, which sets the nearby-zones UI state and removes the zone-detail
    // fragment.
    behavior.state = BottomSheetBehavior.STATE_HIDDEN
    analytics.logEvent("find_parking_close_sheet")
  }

  private fun setupRecyclerView(view: View) {
    viewManager = LinearLayoutManager(activity as Context)
    recyclerView = overlappingZonesBottomSheetContentBinding.recyclerView.apply {
      layoutManager = viewManager
      adapter = zonesViewAdapter
      // No item animator, so re-sorted lists from submitZones are applied without animation.
      itemAnimator = null
    }

    // Shows any zones the zones LiveData already holds, without waiting for the next emission. If there
    // is no value or no data, it returns with the list untouched.
    val value = findParkingViewModel.zones.value
    with(value) {
      this ?: return
      val okData = this.data
      okData ?: return
      zonesViewAdapter.submitZones(okData)
      if (okData.isEmpty()) {
        setRecyclerVisibility(false, true)
      } else {
        setRecyclerVisibility(true, false)
      }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setupBottomSheet(view)
    overlappingZonesBottomSheetContentBinding.menuButton.visibility = View.VISIBLE
    setupRecyclerView(view)
    setupCloseButton()
    adjustPeekHeight(view)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity())

    // Bound to the fragment's own lifecycle rather than to viewLifecycleOwner.
    findParkingViewModel.overlappingZones().reObserve(this, zonesObserver)

    val locationPhrase = findParkingViewModel.getCityName(activity as Context)
    zonesViewAdapter = NearbyZonesAdapter(locationPhrase)
    // The subscription is kept in disposables rather than being left unreferenced.
    disposables.addDisposable(zonesViewAdapter.clicks().subscribe { zone ->
      findParkingViewModel.selectZone(zone.id)
      // Only a hidden details sheet is moved to half expanded, so a details sheet that is already
      // open keeps its state.
      if (findParkingViewModel.zoneDetailsSheetState().value == BottomSheetBehavior.STATE_HIDDEN) {
        findParkingViewModel.setZoneDetailsSheetState(BottomSheetBehavior.STATE_HALF_EXPANDED)
      }
      findParkingViewModel.selectZone(zone.id)
      findParkingViewModel.setZoneDetailsVisible(true)
      // Set last, after the zone is selected and the details are marked visible.
      findParkingViewModel.setUiState(FindParkingViewModel.UiState.SHOW_ZONE_DETAILS_BOTTOM_SHEET)
    })
  }

  /**
   * Initialized at construction, so it exists before onCreate passes it to reObserve, even though it is
   * declared below.
   */
  private val zonesObserver = Observer<Resource<List<Zone>>> { zones -> onZonesResourceChanged(zones) }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    overlappingZonesBottomSheetContentBinding = RecyclerScreenBinding.inflate(inflater, container, false)
    return overlappingZonesBottomSheetContentBinding.getRoot()
  }

  companion object
}
