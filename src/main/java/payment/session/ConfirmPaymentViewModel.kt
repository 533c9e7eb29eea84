/*
 * Holds the checkout's outcome across screens. The result, the session id and an extended session
 * id are LiveData; the plain fields are read by whoever handles the result. The checkout sets
 * everything through setPaymentResult, which updates the session id before posting the result, so
 * an observer of the result can already read the id. clearPaymentResult sets the result back to
 * null.
 */
package payment.session

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.parking.core.data.quote.Quote
import javax.inject.Inject

/**
 * The checkout's result, shared with the screen that asked for it ([screen]): the result, the
 * session it started, and the sessions to ask an app review or SMS alerts for.
 */
class ConfirmPaymentViewModel @Inject constructor() : ViewModel() {
    private val _paymentResult = MutableLiveData<PaymentResult?>()
    val paymentResult: LiveData<PaymentResult?> = _paymentResult

    private val _sessionId = MutableLiveData<Long?>()
    val sessionId: LiveData<Long?> = _sessionId

    var screen: PaymentScreen? = null
    var appReviewSessionId: Long? = null
    var smsSessionId: Long? = null

    /** The quote the checkout found expired (QUOTE_EXPIRED). */
    var expiredQuote: Quote? = null

    private val _extendedSessionId = MutableLiveData<Long?>()

    /** The session an extension paid from a wallet was just bought for; null once its summary was shown. */
    val extendedSessionId: LiveData<Long?> = _extendedSessionId

    /**
     * Uses postValue, so it can be called off the main thread and the value arrives later. The
     * other setters use setValue, which must run on the main thread.
     */
    fun postExtendedSessionId(id: Long?) = _extendedSessionId.postValue(id)

    fun updateSessionId(id: Long?) {
        _sessionId.value = id
    }

    fun clearPaymentResult() {
        _paymentResult.value = null
    }

    /** The checkout's [result] for [session] (its id goes to [sessionId] on success). */
    fun setPaymentResult(result: PaymentResult, session: Long?) {
        // An expired quote leaves the previous session id untouched; every other result replaces
        // it, possibly with null.
        if (result != PaymentResult.QUOTE_EXPIRED) updateSessionId(session)
        // The app review and SMS ids are set only here, and this class never clears them.
        if (result == PaymentResult.SUCCESS_SHOW_APP_REVIEW) appReviewSessionId = session
        if (result == PaymentResult.SUCCESS_SHOW_SMS) smsSessionId = session
        _paymentResult.value = result
    }

    enum class PaymentResult { SUCCESS, SUCCESS_SHOW_APP_REVIEW, SUCCESS_SHOW_SMS, QUOTE_EXPIRED }

    /** The screen a checkout started from. */
    enum class PaymentScreen { ACTIVE_SESSION_SCREEN, CREATE_SESSION_SCREEN, ADD_TIME_SCREEN, ACCOUNT_HISTORY }
}
