/*
 * Turns map taps into view model state for two sheets. Queried features that all carry an "id"
 * property select those ids for the overlapping-POI sheet. A clicked feature without "id" becomes
 * the selected feature for the POI details sheet. In both paths a hidden sheet is first raised to
 * half-expanded, then the selection, the selected flag and the UI state are set in that order.
 */
package app.findparking

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mapbox.geojson.Feature
import com.mapbox.maps.QueriedFeature

class MapFeatureClickHandler(private val findParkingViewModel: FindParkingViewModel) {

    fun onFeaturesQueried(features: List<Feature>?) {
        when {
            features != null -> {
                // all returns true for an empty list, so an empty result still takes this branch
                // with an empty id list.
                val allFeaturesArePoi = features.all { it.hasProperty("id") }

                if (allFeaturesArePoi) {
                    // A null state maps to -1, which never equals STATE_HIDDEN, so an unset sheet
                    // state is left alone.
                    val lastBottomSheet = findParkingViewModel.overlappingSheetState.value ?: -1
                    if (lastBottomSheet == BottomSheetBehavior.STATE_HIDDEN) {
                        findParkingViewModel.setOverlappingSheetState(BottomSheetBehavior.STATE_HALF_EXPANDED)
                    }

                    val poiIds = features.map { it.getProperty("id").asLong }

                    findParkingViewModel.setOverlappingPoiIds(poiIds)
                    findParkingViewModel.setFeatureSelected(true)
                    findParkingViewModel.setUiState(FindParkingViewModel.UiState.SHOW_OVERLAPPING_BOTTOM_SHEET)
                } else {
                    findParkingViewModel.setSelectedFeatureId(0L)
                }
            }

            else -> {
                findParkingViewModel.setSelectedFeatureId(0L)
            }
        }
    }

    fun onFeatureClicked(queriedFeature: QueriedFeature) {
        // The test is reversed here: a clicked feature carrying "id" clears the selection and
        // opens nothing.
        if (queriedFeature.feature.hasProperty("id")) {
            findParkingViewModel.setSelectedFeature(null)
        } else {
            val lastBottomSheet = findParkingViewModel.poiSheetState.value ?: -1
            if (lastBottomSheet == BottomSheetBehavior.STATE_HIDDEN) {
                findParkingViewModel.setPoiSheetState(BottomSheetBehavior.STATE_HALF_EXPANDED)
            }

            findParkingViewModel.setSelectedFeature(queriedFeature.feature)
            findParkingViewModel.setFeatureSelected(true)
            findParkingViewModel.setUiState(FindParkingViewModel.UiState.SHOW_POI_DETAILS_BOTTOM_SHEET)
        }
    }
}
