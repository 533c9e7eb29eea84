// Stands in for Google Pay's client (com.google.android.gms.wallet.PaymentsClient): Google Pay needs the
// Play services app, which does not run here, so it is never ready to pay and its sheet is cancelled at once.
package com.google.android.gms.wallet

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class PaymentsClient internal constructor() {
    fun isReadyToPay(request: IsReadyToPayRequest): Task<Boolean> = Tasks.forResult(false)

    fun loadPaymentData(request: PaymentDataRequest): Task<PaymentData> = Tasks.forCanceled()
}
