/*
 * A single observable id passes from the add-vehicle screen to the vehicle picker, and
 * AddVehicleController sets it on success.
 */
package vehicle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Shared by the screens of one activity: the vehicle just added, for the vehicle picker to select. */
class VehicleSharedViewModel : ViewModel() {
    val pendingVehicleId = MutableLiveData<Long?>()
}
