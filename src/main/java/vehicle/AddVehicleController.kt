/*
 * Screen that saves a new vehicle through VehicleRepository. On save it checks the plate and shows
 * a loading button while the repository call runs. On success it hands the new id to the
 * activity-wide VehicleSharedViewModel and asks the session flow to reload vehicles, then closes.
 * Any failure leaves the screen open with an error.
 */
package vehicle

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import base.PaymentBaseController
import io.parking.core.R
import io.parking.core.data.Status
import io.parking.core.data.vehicle.VehicleRepository
import io.parking.core.data.vehicle.VehicleService.VehicleBody
import io.parking.core.ui.widgets.LoadingButton
import javax.inject.Inject
import parking.zone.state.SessionViewModel
import parking.zone.state.ZoneReducer.Companion.ActionChangeVehicle

/**
 * Adds a vehicle to the account: its plate (of the region [STATE], when known) and nickname. The
 * vehicle becomes the one pending selection, and the create-session flow lists the vehicles again.
 */
class AddVehicleController(args: Bundle) : PaymentBaseController(args) {
    @Inject
    lateinit var vehicleRepository: VehicleRepository

    @Inject
    lateinit var sessionViewModel: SessionViewModel

    override val screenName = "add_vehicle"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View = inflater.inflate(R.layout.add_vehicle, container, false)

    override fun onViewCreated(view: View) {
        setupToolbar(view.findViewById(R.id.toolbar), true)
        val button = view.findViewById<LoadingButton>(R.id.add_vehicle_save)
        button.button.setOnClickListener {
            // Plates are sent trimmed and upper-cased, so " ab12 " becomes "AB12".
            val plate = view.findViewById<EditText>(R.id.add_vehicle_plate).text.toString().trim().uppercase()
            if (plate.isEmpty()) return@setOnClickListener showError(R.string.add_vehicle_plate_missing)
            // A blank nickname is sent as null.
            val nickname = view.findViewById<EditText>(R.id.add_vehicle_nickname).text.toString().trim().ifEmpty { null }
            button.setLoading(true)
            vehicleRepository.add(VehicleBody(plate, nickname, args.getString(STATE), args.getBoolean(COMMERCIAL))).observe(this) {
                // Loading updates are ignored so the button keeps spinning until a final result
                // arrives.
                if (it.status == Status.LOADING) return@observe
                button.setLoading(false)
                // A result with no vehicle counts as a failure, and the screen stays open.
                val vehicle = it.data ?: return@observe showError(R.string.add_vehicle_failed)
                // Scoped to the activity, so the picker on another screen of the same activity
                // sees the id.
                ViewModelProvider(activity as FragmentActivity).get(VehicleSharedViewModel::class.java).pendingVehicleId.value = vehicle.id
                // Runs only when a zone is already chosen; the action carries that zone.
                sessionViewModel.state.value?.zone?.let { zone -> sessionViewModel.dispatch(ActionChangeVehicle(zone)) }
                close()
            }
        }
    }

    companion object {
        private const val STATE = "STATE"
        private const val COMMERCIAL = "COMMERCIAL"

        fun newInstance(state: String?, commercial: Boolean) = AddVehicleController(bundleOf(STATE to state, COMMERCIAL to commercial))
    }
}
