/*
 * Shares one wallet purchase's context between the checkout and the wallet screens. The checkout
 * fills in zone and space before opening those screens, and the flags are LiveData to observe.
 */
package payment.session

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.parking.core.data.space.Space
import io.parking.core.data.vehicle.Vehicle
import io.parking.core.data.zone.Zone

/** What a wallet purchase from the checkout needs to go back to it: where and what is parked, and the outcome (purchaseCompleted: a wallet was just bought or topped up). */
class PurchaseWalletSharedViewModel : ViewModel() {
    val fundingFailed = MutableLiveData<Boolean>()
    var zone: Zone? = null
    var space: Space? = null
    var vehicle: Vehicle? = null
    var payAllowed: Boolean? = null
    val purchaseCompleted = MutableLiveData<Boolean>()
}
