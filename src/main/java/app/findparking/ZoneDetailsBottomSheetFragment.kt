/*
 * Shows the view model's selected zone in a sheet and lets the user either close it or start
 * parking there. Every refresh comes from observing selectedZone, and closing hands the screen
 * back to the nearby-zones sheet. Parking passes the zone to ControllerActivity as JSON, together
 * with the session-creation controller and an EV-only flag.
 */
package app.findparking

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.session.ui.isEvseLocation
import base.BaseFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import io.parking.core.R
import io.parking.core.data.zone.Zone
import io.parking.core.ui.activities.controller.ControllerActivity
import javax.inject.Inject

/** The selected zone: its number, name, address and availability; "Park here" starts a session in it (a charging session at a charging location). */
class ZoneDetailsBottomSheetFragment : BaseFragment() {
    @Inject
    lateinit var findParkingViewModel: FindParkingViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.zone_details_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Null selections are skipped, so the last zone stays on screen; tying the observer to the
        // view lifecycle stops updates once the view is destroyed.
        findParkingViewModel.selectedZone.observe(viewLifecycleOwner) { zone -> zone?.let { show(view, it) } }
        // The sheet is hidden and the zone deselected before this fragment is removed, and only
        // then does the UI state switch to the nearby-zones sheet.
        view.findViewById<View>(R.id.close_button).setOnClickListener {
            findParkingViewModel.setZoneDetailsSheetState(BottomSheetBehavior.STATE_HIDDEN)
            findParkingViewModel.deselectZone()
            parentFragmentManager.beginTransaction().remove(this).commit()
            findParkingViewModel.setUiState(FindParkingViewModel.UiState.SHOW_NEARBY_ZONES_BOTTOM_SHEET)
        }
    }

    private fun show(view: View, zone: Zone) {
        view.findViewById<TextView>(R.id.zone_number).text = getString(R.string.zone_number, zone.number)
        view.findViewById<TextView>(R.id.zone_name).text = zone.name
        view.findViewById<TextView>(R.id.zone_address).text = zone.location.address
        // Free spaces are total minus occupied, with missing counts taken as 0: total 20 and
        // occupied 15 give 5 of 20, and no occupancy sets a null text.
        view.findViewById<TextView>(R.id.zone_availability).text = zone.occupancy?.let {
            getString(R.string.zone_spaces_free, (it.spacesTotal ?: 0) - (it.spacesOccupied ?: 0), it.spacesTotal ?: 0)
        }
        // The listener is replaced on every new zone, so a click always starts parking in the zone
        // shown last.
        view.findViewById<View>(R.id.park_button).setOnClickListener {
            startActivity(
                Intent(activity, ControllerActivity::class.java)
                    .putExtra(ControllerActivity.CONTROLLER_KEY, ControllerActivity.Companion.Controller.CREATE_SESSION_CONTROLLER)
                    .putExtra(ControllerActivity.BUNDLE_SELECTED_ZONE, Gson().toJson(zone))
                    .putExtra(ControllerActivity.BUNDLE_EV_ONLY_ZONES, zone.isEvseLocation),
            )
        }
    }
}
