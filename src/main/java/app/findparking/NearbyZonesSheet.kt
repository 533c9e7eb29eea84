/*
 * Reports how far the half-expanded sheet reaches up the root: root height 1000 with sheet top 600
 * passes 400.
 */
package app.findparking

import android.view.View
import io.parking.core.R

/** At rest half-expanded, the nearby sheet covers the bottom of the map: points the map centres keep clear of it. */
internal fun NearbyZonesBottomSheetFragment.onSheetHalfExpanded() {
    val root = view ?: return
    findParkingViewModel.setBottomSheetOffset(root.height - root.findViewById<View>(R.id.nearby_zones_bottom_sheet).top)
}
