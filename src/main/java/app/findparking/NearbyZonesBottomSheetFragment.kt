/*
 * Hosts the nearby-zones bottom sheet and keeps its BottomSheetBehavior in two-way sync with
 * FindParkingViewModel. Observers registered in onCreate push the view model's sheet state, peek
 * height and content-visible flag into behavior. The sheet callback writes state changes back only
 * when they differ, and syncStateFromObserver skips equal states, which stops the two from feeding
 * each other. The observers are bound to the fragment's lifecycle, so they first deliver once it
 * is started, after onViewCreated has set behavior. The show-nearby-zones event loads the content
 * fragment and opens the sheet half expanded.
 */
package app.findparking

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import base.BaseFragment
import bottomsheet.BottomSheetUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.ui.binding.ActionsScreenBinding
import navigation.MainNavigationEventHandler
import javax.inject.Inject

class NearbyZonesBottomSheetFragment : BaseFragment() {
  @Inject lateinit var mainNavigationEventHandler: MainNavigationEventHandler

  @Inject lateinit var findParkingViewModel: FindParkingViewModel

  private lateinit var nzBinding: ActionsScreenBinding
  lateinit var behavior: BottomSheetBehavior<*>

  private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
    override fun onSlide(bottomSheet: View, slideOffset: Float) {
      // Nothing to do here.
    }

    override fun onStateChanged(bottomSheet: View, newState: Int) {
      // A null stored value counts as different, so the first reported state is always written.
      val shouldNotify = findParkingViewModel.nearbyZonesSheetState().value?.let { it != newState } ?: true
      if (shouldNotify) {
        findParkingViewModel.nearbyZonesSheetState().value = newState
      }
      when (newState) {
        // Only the half-expanded state runs onSheetHalfExpanded; every other state resets
        // BottomSheetUtils.
        BottomSheetBehavior.STATE_HALF_EXPANDED -> onSheetHalfExpanded()
        else -> BottomSheetUtils.reset()
      }
    }
  }

  private val sheetStateObserver = Observer<Int> { state -> syncStateFromObserver(state) }
  private val contentVisibleObserver = Observer<Boolean> { hasContentVisible -> applyHideable(hasContentVisible) }
  private val sheetPeekObserver = Observer<Int> { height -> applyPeekHeight(height) }

  private fun applyPeekHeight(height: Int) {
    behavior.peekHeight = height
  }

  private fun applyHideable(hasContentVisible: Boolean) {
    behavior.isHideable = hasContentVisible
  }

  private fun syncStateFromObserver(state: Int) {
    // Skips reassigning a state the sheet already has, which is often the state the callback has
    // just reported.
    if (state != behavior.state) {
      behavior.state = state
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    findParkingViewModel.setUiState(FindParkingViewModel.UiState.NEARBY_ZONES_BOTTOM_SHEET_CONTAINER_VIEW_LOADED)

    // nearbyZonesBottomSheet must carry a BottomSheetBehavior inside a CoordinatorLayout, otherwise
    // BottomSheetBehavior.from throws.
    behavior = BottomSheetBehavior.from(nzBinding.nearbyZonesBottomSheet).apply {
      isHideable = true
      // isFitToContents must be false for the half-expanded state to be used. A ratio of 0.385
      // puts that state at 38.5% of the parent's height.
      isFitToContents = false
      halfExpandedRatio = 0.385f
      // Starts hidden; it opens only through the show-nearby-zones event or through a state
      // observed from the view model.
      state = BottomSheetBehavior.STATE_HIDDEN
      addBottomSheetCallback(bottomSheetCallback)
    }

    findParkingViewModel.setOnShowNearbyZones(viewLifecycleOwner) {
      mainNavigationEventHandler.showNearbyZones(childFragmentManager, nzBinding.nearbyZonesBottomSheetContent)
      behavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    findParkingViewModel.nearbyZonesSheetState().observe(this, sheetStateObserver)
    findParkingViewModel.nearbyZonesPeekHeight().observe(this, sheetPeekObserver)
    findParkingViewModel.contentVisible().observe(this, contentVisibleObserver)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    nzBinding = ActionsScreenBinding.inflate(inflater, container, false)
    return nzBinding.getRoot()
  }

  companion object
}
