/*
 * Loads and combines everything an open-session screen needs into one OpenSessionState. Each
 * repository or service call is a LiveData source added to a MediatorLiveData, and each finished
 * answer becomes an action that OpenSessionReducer folds into the state. After every change,
 * update derives the purchase and open buttons from the state plus the chosen payment method, the
 * charger and the session kind, all of which are kept outside the state. Callers start with load;
 * registerGatedParking and startEvCharging need a payment method, and for EV a charger, chosen
 * beforehand.
 */
package app.opensession

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.opensession.OpenSessionReducer.Companion.ActionAvailableCardsFetched
import app.opensession.OpenSessionReducer.Companion.ActionGetUser
import app.opensession.OpenSessionReducer.Companion.ActionLoading
import app.opensession.OpenSessionReducer.Companion.ActionOffersFetched
import app.opensession.OpenSessionReducer.Companion.ActionRegisterGatedParking
import app.opensession.OpenSessionReducer.Companion.ActionSessions
import app.opensession.OpenSessionReducer.Companion.ActionWalletsFetched
import app.payments.PaymentListViewModel
import com.google.android.gms.tasks.Task
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.Wallet as GooglePay
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.api.asLiveData
import io.parking.core.data.payments.cards.CardRepository
import io.parking.core.data.reObserve
import io.parking.core.data.session.Session
import io.parking.core.data.session.SessionRepository
import io.parking.core.data.session.opensession.OpenSessionService
import io.parking.core.data.session.opensession.OpenSessionService.EvChargingBody
import io.parking.core.data.session.opensession.OpenSessionService.PaymentBody
import io.parking.core.data.user.GatedToken
import io.parking.core.data.user.UserRepository
import io.parking.core.data.wallet.WalletService
import io.parking.core.data.zone.cpolocation.Connectors
import io.parking.core.data.zone.cpolocation.CpoLocation
import io.parking.core.data.zone.cpolocation.EvSes
import io.parking.core.mvi.Action
import javax.inject.Inject
import model.SessionData
import payment.PaymentMethod
import settings.SettingsRepository

/** What an open-session screen shows; walletMode: pay from a wallet rather than a card. */
data class OpenSessionState(
    val cards: Resource<List<io.parking.core.data.payments.cards.Card>?>? = null,
    val wallets: Resource<List<io.parking.core.data.wallet.Wallet>?>? = null,
    val offers: Resource<List<io.parking.core.data.wallet.Offer>?>? = null,
    val gatedToken: Resource<GatedToken?>? = null,
    val user: Resource<io.parking.core.data.user.User?>? = null,
    val sessions: List<Session>? = null,
    val loading: Boolean = false,
    val walletMode: Boolean? = null,
    val sessionData: SessionData? = null,
    val purchaseEnabled: Boolean = false,
    val showPurchase: Boolean = false,
    val openEnabled: Boolean = false,
)

/** A connector picked at a charging point of a location. */
data class Charger(val location: CpoLocation, val evse: EvSes, val connector: Connectors)

/**
 * The state of the open-session screens of one activity: the account's cards, wallets, offers, user and its
 * open sessions of one kind (an entryexittype), the payment method and (EV) connector picked, through [OpenSessionReducer].
 */
class OpenSessionViewModel @Inject constructor(
    private val cardRepository: CardRepository,
    private val walletService: WalletService,
    private val userRepository: UserRepository,
    private val sessionRepository: SessionRepository,
    private val settingsRepository: SettingsRepository,
    private val service: OpenSessionService,
) : ViewModel() {
    private val reducer = OpenSessionReducer()
    /**
     * Starts from a default state so that update can read the value with !!.
     */
    private val mutableState = MediatorLiveData<OpenSessionState>().apply { value = OpenSessionState() }
    val state: LiveData<OpenSessionState> = mutableState
    /**
     * A getter, so each read calls settingsRepository.load again; connect and load each observe
     * their own LiveData.
     */
    val sessionData: LiveData<Resource<SessionData>> get() = settingsRepository.load(false)

    /**
     * Empty until the first load, which uses it to decide whether the payment mode is set.
     */
    private var kind = ""
    var paymentMethod: PaymentMethod? = null
        private set
    var charger: Charger? = null
        private set

    /** Loads everything for open sessions of [kind]; EV charging is paid from a wallet. */
    fun load(kind: String) {
        // Only the first load picks the payment mode (a wallet for EV charging). Later loads keep
        // a mode the user has switched to.
        if (this.kind.isEmpty()) update { copy(walletMode = kind == OCPI_EV) }
        this.kind = kind
        // fetch clears loading only on an error answer; on success, clearing is up to the actions
        // dispatched.
        dispatch(ActionLoading(true))
        fetch(cardRepository.getAll(false)) { ActionAvailableCardsFetched(it) }
        fetch(walletService.getWallets().asLiveData()) { ActionWalletsFetched(it) }
        fetch(walletService.getOffers().asLiveData()) { ActionOffersFetched(it) }
        fetch(userRepository.load()) { ActionGetUser(it) }
        loadSessions()
        // Session data is copied into the state without going through the reducer, and null data
        // keeps the previous value. Returning null means no action is dispatched.
        fetch(sessionData) { update { copy(sessionData = it.data ?: sessionData) }; null }
    }

    /**
     * Keeps only sessions of this kind with no end time, i.e. the ones still open. When there is
     * no data, the action carries null.
     */
    fun loadSessions() = fetch(sessionRepository.getSessions()) { result ->
        ActionSessions(result.data?.filter { it.entryexittype == kind && it.endTime == null })
    }

    fun stations() = service.getCpoLocations().asLiveData()

    fun setWalletMode(walletMode: Boolean) {
        // Switching between card and wallet clears the chosen method, since it came from the other
        // list. Setting the same mode keeps the method.
        if (walletMode != state.value?.walletMode) paymentMethod = null
        update { copy(walletMode = walletMode) }
    }

    fun select(method: PaymentMethod) {
        paymentMethod = method
        // update { this } leaves the state as it is but recomputes openEnabled for the new choice.
        update { this }
    }

    fun select(charger: Charger) {
        this.charger = charger
        update { this }
    }

    /** Sets the wallet's card as the card of its reloads, so it can be charged when it runs low. */
    fun chargeWallet(id: Long, cardId: Long) =
        fetch(walletService.setReloadCard(id, WalletService.ReloadCard(cardId)).asLiveData()) { result ->
            if (result.status == Status.SUCCESS) fetch(walletService.getWallets().asLiveData()) { ActionWalletsFetched(it) }
            null
        }

    /** Registers gated parking with the chosen method; the state then holds the gate code. */
    fun registerGatedParking() = fetch(service.registerGatedParking(payment()).asLiveData()) { result ->
        if (result.status == Status.SUCCESS) loadSessions()
        ActionRegisterGatedParking(result)
    }

    /** Starts charging at the chosen connector, paid with the chosen method. */
    fun startEvCharging(): LiveData<Resource<Session>> {
        // Throws when no charger was picked. The open button is enabled only once one is, through
        // openEnabled.
        val (location, evse, connector) = charger!!
        val body = payment()
        return service.startEvCharging(EvChargingBody(location.id, evse.uid, connector.id, body.paymentType, body.paymentMethodId)).asLiveData()
    }

    /**
     * Throws when no method was chosen. The type name is lowercased, e.g. a type named CARD is
     * sent as "card".
     */
    private fun payment() = paymentMethod!!.let { PaymentBody(it.getType().name.lowercase(), it.paymentMethodId) }

    private fun dispatch(action: Action<*>) = update { reducer.reduce(this, action) }

    /** Applies [change], then what the buttons allow: a wallet offered for sale when wallet mode has none, open once a method (and a charger) is chosen. */
    private fun update(change: OpenSessionState.() -> OpenSessionState) {
        val state = mutableState.value!!.change()
        // Example: in wallet mode, with wallets loaded as an empty list and two offers,
        // showPurchase and purchaseEnabled are both true. While wallets are still loading or have
        // failed, noWallet is false.
        val noWallet = state.walletMode == true && state.wallets?.status == Status.SUCCESS && state.wallets?.data.isNullOrEmpty()
        mutableState.value = state.copy(
            showPurchase = noWallet,
            purchaseEnabled = noWallet && !state.offers?.data.isNullOrEmpty(),
            openEnabled = paymentMethod != null && (kind != OCPI_EV || charger != null),
        )
    }

    /** Folds each answer of [source] into the state once it is in; [action] null: nothing to fold. */
    private fun <T> fetch(source: LiveData<Resource<T>>, action: (Resource<T>) -> Action<*>?) = mutableState.addSource(source) { result ->
        if (result.status == Status.LOADING) return@addSource
        mutableState.removeSource(source)
        action(result)?.let(::dispatch)
        // An error clears loading even when the action returned is null.
        if (result.status == Status.ERROR) dispatch(ActionLoading(false))
    }

    companion object {
        const val QR_GATED = "qrgated"
        const val OCPI_EV = "ocpi_ev"
    }
}

/** The activity's open-session view model. */
val OpenSessionFragment.openSessionViewModel
    get() = ViewModelProvider(activity as FragmentActivity, viewModelFactory).get(OpenSessionViewModel::class.java)

/** Shows the open-session state on the screen, and loads it. */
fun OpenSessionFragment.connect() = openSessionViewModel.let { viewModel ->
    viewModel.sessionData.reObserve(this, sessionObserver)
    // The screen's observers are attached before load runs.
    viewModel.state.reObserve(this, stateObserver)
    // Every connect loads again for this screen's source, qrgated or ocpi_ev.
    viewModel.load(getSource())
}

/** Of the payment [types], those the device can pay with (Google Pay only when it is ready). */
fun OpenSessionFragment.checkPaymentAvailability(types: List<String>): Task<List<String>> =
    GooglePay.getPaymentsClient(activity!!, GooglePay.WalletOptions.Builder().build())
        .isReadyToPay(IsReadyToPayRequest.fromJson(PaymentListViewModel.READY_TO_PAY))
        .continueWith { task -> types.filter { it != "googlepay" || task.result == true } }
