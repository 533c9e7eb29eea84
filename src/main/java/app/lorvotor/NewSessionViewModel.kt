/*
 * Holds the quick park sheet's state as LiveData that both the home page and the sheet observe:
 * the request flags the sheet raises, the loading and empty-state flags, the published rows, and a
 * NewSessionState built from wallet info, the gated token and the auto-reload settings. Row
 * changes go through publishItems, which trims each row's saved sessions unless showAll is set.
 * Wallet, token and setting changes go through publishState, which rebuilds the whole state from
 * the cached walletInfo and gatedToken. The plain flags go through set, which skips equal values.
 */
package app.lorvotor

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.newsession.NewSessionState
import di.Injector
import io.parking.core.data.user.GatedToken
import io.parking.core.data.usersettings.UserSettingsProvider
import io.parking.core.data.wallet.WalletInfo

/**
 * Shared by the home page and its quick park sheet: the sheet's rows and buttons, and the requests
 * the sheet makes of the home page.
 */
class NewSessionViewModel : ViewModel() {
    /**
     * The two auto-reload setters write the user's choice into this provider, then republish the
     * state.
     */
    private val settingsProvider = Injector.get(UserSettingsProvider::class.java)

    private val _newSessionRequested = MutableLiveData<Boolean>()
    val newSessionRequested: LiveData<Boolean> = _newSessionRequested
    val evSessionRequested: LiveData<Boolean> = MutableLiveData()
    val refreshRequested: LiveData<Boolean> = MutableLiveData()

    /** True: the gated parking flow (after the repeat-pay QR code was confirmed). */
    private val _gatedParkingRequested = MutableLiveData<Boolean>()
    val gatedParkingRequested: LiveData<Boolean> = _gatedParkingRequested

    /** True: the EV charging flow (EV repeat pay). */
    private val _evChargingRequested = MutableLiveData<Boolean>()
    val evChargingRequested: LiveData<Boolean> = _evChargingRequested

    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    private val _collapseSheetRequests = MutableLiveData<Boolean>()
    val collapseSheetRequests: LiveData<Boolean> = _collapseSheetRequests

    /** The sheet has no rows to offer (no info tile, no quick parks): it shows how to park from the history, and the new session button. */
    private val _showEmptyState = MutableLiveData<Boolean>()
    val showEmptyState: LiveData<Boolean> = _showEmptyState

    /**
     * Keeps the full list given to setLorvoTorItems, so setShowAll can republish the uncut rows
     * without the caller passing them again.
     */
    private var items: List<HomeFragment.SessionModel> = emptyList()
    private var showAll = false
    private val _lorvoTorItems = MutableLiveData<List<HomeFragment.SessionModel>>()

    /** The sheet's rows; a row of quick parks shows the first [SHOWN_QUICK_PARKS] until all are asked for. */
    val lorvoTorItems: LiveData<List<HomeFragment.SessionModel>> = _lorvoTorItems

    /**
     * Cached so any of the four state setters can rebuild the whole state. Until setWalletInfo
     * runs, walletInfo is null and both reload buttons come out hidden.
     */
    private var walletInfo: WalletInfo? = null
    private var gatedToken: GatedToken? = null
    private val _sessionState = MutableLiveData<NewSessionState>()
    val sessionState: LiveData<NewSessionState> = _sessionState

    fun setNewSessionRequested(requested: Boolean) = set(_newSessionRequested, requested)

    fun setLoading(loading: Boolean) = set(_loading, loading)

    /** A session started: the sheet collapses. */
    fun setSessionStarted(started: Boolean) {
        // Only true is forwarded, and it is set directly rather than through set. A repeated start
        // therefore fires again, and false leaves the last request as it was.
        if (started) _collapseSheetRequests.value = true
    }

    fun setNewSessionVisible(visible: Boolean) = set(_showEmptyState, visible)

    fun setLorvoTorItems(items: List<HomeFragment.SessionModel>) {
        this.items = items
        publishItems()
    }

    fun setShowAll(showAll: Boolean) {
        this.showAll = showAll
        publishItems()
    }

    fun setWalletInfo(walletInfo: WalletInfo) {
        this.walletInfo = walletInfo
        publishState()
    }

    fun setGatedToken(gatedToken: GatedToken?) {
        this.gatedToken = gatedToken
        publishState()
    }

    fun setAutoReloadEnabled(enabled: Boolean) {
        settingsProvider.autoReloadEnabled = enabled
        publishState()
    }

    fun setEvAutoReloadEnabled(enabled: Boolean) {
        settingsProvider.evAutoReloadEnabled = enabled
        publishState()
    }

    fun setEvAutoReloadRequested(requested: Boolean) {
        _evChargingRequested.value = requested
    }

    /** The user showed the repeat-pay QR code and is ready: gated parking starts. */
    fun setConfirmed(confirmed: Boolean) {
        _gatedParkingRequested.value = confirmed
    }

    private fun publishItems() {
        // Example: with showAll false, a row holding 5 saved sessions is published with its first
        // 3, and a null savedSessions stays null. With showAll true, the rows are published
        // unchanged.
        _lorvoTorItems.value = if (showAll) items else items.map { row ->
            row.copy(savedSessions = row.savedSessions?.take(SHOWN_QUICK_PARKS))
        }
    }

    private fun publishState() {
        val wallets = walletInfo?.wallets
        // reloadVisible needs at least one wallet. evReloadVisible also needs evAutoReloadAllowed
        // to be exactly true, so null counts as false. autoReloadAllowed is passed through and
        // stays null while walletInfo is unknown.
        _sessionState.value = NewSessionState(
            reloadVisible = !wallets.isNullOrEmpty(),
            evReloadVisible = !wallets.isNullOrEmpty() && walletInfo?.evAutoReloadAllowed == true,
            autoReloadAllowed = walletInfo?.autoReloadAllowed,
            wallets = wallets,
            gatedToken = gatedToken
        )
    }

    /** Sets [value] only when it changes, so observers that set it back do not fire again. */
    private fun <T> set(liveData: MutableLiveData<T>, value: T) {
        // Compares with equals. Setting false on a fresh MutableLiveData whose value is still null
        // therefore still emits.
        if (liveData.value != value) liveData.value = value
    }

    private companion object {
        const val SHOWN_QUICK_PARKS = 3
    }
}
