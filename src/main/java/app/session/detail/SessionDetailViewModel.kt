/*
 * Keeps one immutable ViewState in LiveData and rebuilds it by copy for each repository answer.
 * Every load subscribes with forEach, an observeForever wrapper that removes itself once an answer
 * is not LOADING, so each request feeds the state until it settles without a lifecycle owner.
 * Answers arrive wrapped in Event so a screen can take each one once. The session id set by
 * loadSession or loadOpenSession is reused by validateSession and stopSession, so one of those
 * must run first. parkAgain's Retrofit callback can run off the main thread, which is why update
 * posts back to the main looper.
 */
package app.session.detail

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import io.parking.core.R
import io.parking.core.data.Event
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.payments.cards.Card
import io.parking.core.data.payments.cards.CardRepository
import io.parking.core.data.quote.Quote
import io.parking.core.data.quote.QuoteService
import io.parking.core.data.quote.isWalletOnly
import io.parking.core.data.session.Session
import io.parking.core.data.session.SessionRepository
import io.parking.core.data.session.SessionService
import io.parking.core.data.session.opensession.OpenSessionDetails
import io.parking.core.data.user.User
import io.parking.core.data.user.UserRepository
import io.parking.core.data.user.UserService
import io.parking.core.data.wallet.Wallet
import io.parking.core.data.wallet.WalletRepository
import javax.inject.Inject
import payment.PaymentMethod
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import settings.SettingsRepository

/**
 * The session detail's state from the back end: the session (and an open session's detail), the account, saved quick parks,
 * the open session's cards and wallets, and the results of stopping, mailing receipts, validating and parking again.
 */
class SessionDetailViewModel @Inject constructor(
    private val sessionRepository: SessionRepository,
    private val userRepository: UserRepository,
    private val cardRepository: CardRepository,
    private val walletRepository: WalletRepository,
    private val quoteService: QuoteService,
    val configuration: SettingsRepository
) : ViewModel() {
    private val _state = MutableLiveData(ViewState())
    val state: LiveData<ViewState> = _state

    private val _parkAgainLoading = MutableLiveData(false)
    val parkAgainLoading: LiveData<Boolean> = _parkAgainLoading

    /**
     * Holds -1 until a load call sets it; validate and stop send whatever value it holds.
     */
    private var sessionId = -1L

    /**
     * Falls back to an empty ViewState, so update never copies from null.
     */
    private val current get() = _state.value ?: ViewState()

    /** Starts over for a screen: the state of an earlier one goes. */
    fun setup(context: Context) {
        _state.value = ViewState()
    }

    /** What the app calls a place to park ("Zone"), the prefix of its number and name. */
    fun getLocationTypeName(context: Context): String = context.getString(R.string.zone_word)

    fun loadSession(id: Long) {
        sessionId = id
        // The zone fields keep their earlier values when an answer has no session data, so LOADING
        // or ERROR answers do not blank the header.
        sessionRepository[id].forEach { resource ->
            val session = resource.data
            update {
                // spaceOrLpn prefers the space number and falls back to the vehicle's plate. For
                // example, a session with no space and plate ABC123 gives ABC123.
                copy(
                    session = Event(resource), zoneId = session?.zone?.id ?: zoneId, zoneNumber = session?.zone?.number ?: zoneNumber,
                    zoneName = session?.zone?.name ?: zoneName, spaceOrLpn = session?.let { it.space?.number ?: it.vehicle?.licensePlateNumber } ?: spaceOrLpn,
                    isZoneSmsEnabled = session?.zone?.settings?.smsEnabled ?: isZoneSmsEnabled,
                    isCommercialZone = session?.zone?.settings?.isCommercial ?: isCommercialZone
                )
            }
            // Saved quick parks are fetched only after the session load has succeeded.
            if (resource.status == Status.SUCCESS) sessionRepository.getSavedSessions().forEach { update { copy(savedSessions = Event(it)) } }
        }
    }

    /** An open session (the session itself and its operator's detail), with the cards and wallets its payment method can change to. */
    fun loadOpenSession(id: Long, platformSessionId: String) {
        sessionId = id
        sessionRepository[id].forEach { update { copy(session = Event(it)) } }
        // The payment method is WALLET when the open session pays from a wallet, else CARD. An
        // answer without data keeps the previous method.
        sessionRepository.getOpenSession(platformSessionId).forEach { resource ->
            val paymentMethod = resource.data?.let { if (it.payment.wallet != null) PaymentMethod.Type.WALLET else PaymentMethod.Type.CARD }
            update { copy(openSession = Event(resource), paymentMethod = paymentMethod ?: this.paymentMethod) }
        }
        // These four loads run in parallel and may fill the state in any order.
        cardRepository.getAll(false).forEach { update { copy(cards = Event(it)) } }
        walletRepository.getWallets(true).forEach { update { copy(wallets = Event(it)) } }
    }

    fun loadAccountData() = userRepository.load().forEach { update { copy(user = Event(it)) } }

    /** Receipts go to [email] from now on; the rest of the account stays as loaded. */
    fun updateEmail(email: String) {
        // Names and phone are taken from the last loaded user; if none is loaded, they are sent as
        // null.
        val user = current.user?.peekContent()?.data
        userRepository.update(UserService.UserUpdates(user?.firstName, user?.lastName, user?.phone, email)).forEach { update { copy(user = Event(it)) } }
    }

    /** Applies [code]; the state's session is then the validated one (or the refusal). */
    fun validateSession(code: String) = sessionRepository.validateSession(sessionId, code).forEach { update { copy(session = Event(it)) } }

    fun exportReceipt(sessionId: Long) = sessionRepository.exportReceipt(sessionId).forEach { update { copy(receiptExport = Event(it)) } }

    fun stopSession() = sessionRepository.stopSession(sessionId).forEach { update { copy(stopResponse = Event(it)) } }

    fun saveLorvoTorSession(body: SessionService.LorvoTorSessionBody) = sessionRepository.saveSession(body)

    fun deleteSavedSession(platformSessionId: String) = sessionRepository.deleteSavedSession(platformSessionId)

    /** Asks for a quote to park as [session] did, for as long; the state then holds the quote or why there is none. */
    fun parkAgain(session: Session) {
        // Gives the duration in whole minutes, truncated. For example, a session from 10:00 to
        // 11:45 gives 6300 / 60 = 105. A session without an end time asks for 0 minutes.
        val minutes = session.endTime?.let { (it.toEpochSecond() - session.startTime.toEpochSecond()) / 60 } ?: 0
        _parkAgainLoading.value = true
        quoteService.createQuote(QuoteService.QuoteBody(session.zone.id, minutes, session.space?.id, session.vehicle?.id)).enqueue(object : Callback<Quote> {
            override fun onResponse(call: Call<Quote>, response: Response<Quote>) {
                // Uses postValue because this callback may run off the main thread.
                _parkAgainLoading.postValue(false)
                val quote = response.body()
                // A successful response without a body goes to the error branch.
                if (response.isSuccessful && quote != null) update { copy(quoteId = quote.id, isWalletOnly = quote.isWalletOnly()) } else {
                    // A missing error body leaves the error type null.
                    val error = response.errorBody()?.string()?.let { Gson().fromJson(it, QuoteService.QuoteError::class.java) }
                    update { copy(requestStatus = ViewState.RequestStatus.QUOTE_REQUEST, quoteErrorType = error?.errorType) }
                }
            }

            override fun onFailure(call: Call<Quote>, t: Throwable) {
                _parkAgainLoading.postValue(false)
                // Network or parsing failures report that quick park is unavailable, with no error
                // type.
                update { copy(requestStatus = ViewState.RequestStatus.QUICK_PARK_UNAVAILABLE) }
            }
        })
    }

    fun clearQuote() = update { copy(quoteId = null) }

    fun clearRequestEvent() = update { copy(requestStatus = ViewState.RequestStatus.NONE, quoteErrorType = null) }

    /** The quote's answer comes on the HTTP client's thread: the change is then posted to the main one. */
    private fun update(change: ViewState.() -> ViewState) {
        // Off the main thread, the same change is re-run on the main thread, so it reads current
        // there and is not lost to a concurrent update.
        if (Looper.myLooper() == Looper.getMainLooper()) _state.value = current.change() else Handler(Looper.getMainLooper()).post { update(change) }
    }

    /** Calls [block] with each answer, LOADING first, until the result. */
    private fun <T> LiveData<Resource<T>>.forEach(block: (Resource<T>) -> Unit) = observeForever(object : Observer<Resource<T>> {
        override fun onChanged(value: Resource<T>) {
            // The observer is removed before block runs, so it is gone even if block throws, and
            // block still receives the final answer.
            if (value.status != Status.LOADING) removeObserver(this)
            block(value)
        }
    })

    /**
     * Each Event wraps one answer so a screen can handle it once even when the state is emitted
     * again. Plain fields hold values copied out of those answers.
     */
    data class ViewState(
        val session: Event<Resource<Session>>? = null,
        val openSession: Event<Resource<OpenSessionDetails>>? = null,
        /** The header tells the session's place in full. */
        val isDetailedHeader: Boolean = true,
        val receiptExport: Event<Resource<*>>? = null,
        /** The wallet checked before an extension; nothing on this screen sets it. */
        val walletCheck: Event<Resource<Wallet?>?>? = null,
        val stopResponse: Event<Resource<SessionService.StopResponse>>? = null,
        val user: Event<Resource<User>>? = null,
        val quoteId: Long? = null,
        val requestStatus: RequestStatus? = null,
        val quoteErrorType: String? = null,
        val savedSessions: Event<Resource<List<SessionService.QPSavedSessionResponse>>>? = null,
        val zoneId: Long? = null,
        val zoneNumber: String? = null,
        val zoneName: String? = null,
        val spaceOrLpn: String? = null,
        val isZoneSmsEnabled: Boolean? = null,
        val isCommercialZone: Boolean? = null,
        val isWalletOnly: Boolean? = null,
        val wallets: Event<Resource<List<Wallet>>>? = null,
        val cards: Event<Resource<List<Card>>>? = null,
        val paymentMethod: PaymentMethod.Type? = null
    ) {
        // NONE after clearRequestEvent; null before any park-again request.
        enum class RequestStatus { NONE, QUOTE_REQUEST, QUICK_PARK_UNAVAILABLE }
    }
}
