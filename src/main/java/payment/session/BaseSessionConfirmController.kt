package payment.session

import io.parking.core.R

/** The checkout's confirm screens (the checkout issue writes them). */
abstract class BaseSessionConfirmController {
    enum class SessionErrorType(val errorString: Int) {
        PAYMENT_FAILED(R.string.payment_failed)
    }
}
