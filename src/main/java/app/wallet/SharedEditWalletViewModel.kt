/*
 * Keeps the wallet edit choices that the payment list and the edit-wallet screen share. Both sets
 * of accessors reach the same four fields, so a flag set under one name reads back under the
 * other. Selecting a method does not touch its flag; callers set it separately. The payment method
 * can be cleared with null, the auto-reload method only replaced.
 */
package app.wallet

import androidx.lifecycle.ViewModel
import payment.PaymentMethod

/**
 * The payment method and auto-reload method picked in the payment list for the wallet being edited,
 * each with a flag set while its choice waits to be applied. The payment list calls the flags
 * "changed", the edit-wallet screen "pending".
 */
class SharedEditWalletViewModel : ViewModel() {
    var selectedPaymentMethod: PaymentMethod? = null
        private set
    var selectedAutoReloadMethod: PaymentMethod? = null
        private set
    private var paymentMethodChanged = false
    private var autoReloadChanged = false

    fun selectPaymentMethod(method: PaymentMethod?) {
        selectedPaymentMethod = method
    }

    fun selectAutoReloadMethod(method: PaymentMethod) {
        selectedAutoReloadMethod = method
    }

    fun setPaymentMethodChanged(changed: Boolean) {
        paymentMethodChanged = changed
    }

    fun setAutoReloadChanged(changed: Boolean) {
        autoReloadChanged = changed
    }

    fun getSelectedPaymentItem() = selectedPaymentMethod

    fun isPaymentItemPending() = paymentMethodChanged

    fun setPaymentItemPending(pending: Boolean) = setPaymentMethodChanged(pending)

    fun getSelectedReloadItem() = selectedAutoReloadMethod

    fun isReloadItemPending() = autoReloadChanged

    fun setReloadItemPending(pending: Boolean) = setAutoReloadChanged(pending)
}
