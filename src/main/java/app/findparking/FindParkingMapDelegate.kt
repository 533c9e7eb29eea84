/*
 * Turns map taps into zone selections on the find-parking view model. A tapped zone feature
 * selects its zone and shows the details sheet; other features and cluster taps clear the
 * selection.
 */
package app.findparking

import com.mapbox.geojson.Feature
import com.mapbox.maps.QueriedFeature

/** The map-tap delegate for zones (zone features carry their "id"; MapFeatureClickHandler handles the rest). */
class FindParkingMapDelegate(private val findParkingViewModel: FindParkingViewModel) {
    /** A zone opens its details; anything else ends the zone selection. */
    fun onFeatureClicked(queriedFeature: QueriedFeature) {
        val feature = queriedFeature.feature
        if (feature.hasProperty("id")) {
            // The id is looked up among the current search's zones, so a zone not among them
            // selects null.
            findParkingViewModel.selectZone(feature.getProperty("id").asLong)
            findParkingViewModel.setUiState(FindParkingViewModel.UiState.SHOW_ZONE_DETAILS_BOTTOM_SHEET)
        } else {
            findParkingViewModel.deselectZone()
        }
    }

    /** A cluster's zones are listed together (MapFeatureClickHandler opens that list), so no single zone stays selected. */
    fun onClusterLeaves(features: List<Feature>?) {
        findParkingViewModel.deselectZone()
    }
}
