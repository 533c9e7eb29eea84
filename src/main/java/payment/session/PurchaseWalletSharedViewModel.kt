package payment.session

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Shared by the screens of one activity: a wallet was just bought or topped up. */
class PurchaseWalletSharedViewModel : ViewModel() {
    val purchaseCompleted = MutableLiveData<Boolean>()
}
