/*
 * Open-session screens built on OpenSessionFragment. A shared base wires the toolbar, the open and
 * pay buttons and the payment options to the activity's OpenSessionViewModel, and two subclasses
 * fill in the gated parking and EV charging variants. The base receives its superclass's callbacks
 * (cards loaded, empty state, buttons, session data) and tracks whether there is no payment
 * method, which keeps the pay button shown and enabled so one can be added. The gated screen
 * starts registration and draws the returned token as a QR code. The EV screen loads charging
 * locations, lists their connectors and starts charging with the one picked.
 */
package app.opensession

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import app.opensession.OpenSessionViewModel.Companion.OCPI_EV
import app.opensession.OpenSessionViewModel.Companion.QR_GATED
import app.payments.PaymentListFragment
import app.session.ui.createQrBitmap
import app.session.ui.getConnectorName
import app.session.ui.getLocalizedText
import app.wallet.payment.WalletFragment
import com.bluelinelabs.conductor.RouterTransaction
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import io.parking.core.R
import io.parking.core.data.Status
import io.parking.core.data.payments.cards.Card
import io.parking.core.data.session.Session
import io.parking.core.data.zone.Zone
import io.parking.core.data.zone.cpolocation.CpoLocation
import io.parking.core.data.zone.cpolocation.EvSes
import extensions.zoneTime
import io.parking.core.ui.activities.controller.ControllerActivity
import model.SessionData
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle
import paymentmethods.CardPaymentMethod
import selectors.showPaymentOptions
import util.formatCurrency

/** An open-session screen: its open sessions of one kind, how to pay, and the button that opens one ([open]). */
abstract class OpenSessionController(args: Bundle) : OpenSessionFragment(args) {
    /** No payment method to choose from: the pay button adds one (or buys a wallet). */
    private var empty = false

    /**
     * Called by the primary button after the analytics event is logged. Each subclass starts its
     * own request here.
     */
    abstract fun open()

    override fun onViewCreated(view: View) {
        setupToolbar(binding.toolbar, true)
        binding.primaryButton.setOnClickListener {
            analytics.logEvent("open_session_started", bundleOf("source" to getSource()))
            open()
        }
        binding.payButton.setOnClickListener {
            // showPurchase comes from the view model's state, where it is true when wallet mode
            // has no wallets. The pay button then buys a wallet, and otherwise opens the payment
            // list with nothing preselected.
            if (getState()?.showPurchase == true) router.pushController(RouterTransaction.with(WalletFragment.createInstance())) else openPaymentMethods()
        }
        // A completed wallet purchase reloads everything for this screen's source, so the new
        // wallet reaches the state.
        purchaseWalletSharedViewModel.purchaseCompleted.observe(this) { if (it) refresh() }
    }

    override fun onCardsLoaded(cards: List<Card>) {
        // Arriving cards clear the flag set by showEmptyState, so the next setPurchaseEnabled and
        // updateButtons follow the state alone.
        empty = false
    }

    override fun showError(error: String) {
        view?.let { Snackbar.make(it, error, Snackbar.LENGTH_LONG).show() }
    }

    override fun openPaymentMethods() = router.pushController(RouterTransaction.with(PaymentListFragment.newInstance(selectedMethod = null)))

    override fun showSessions(sessions: List<Session>) {
        binding.sessionContainer.removeAllViews()
        // The container is rebuilt on every call, with one row per session showing the zone number
        // and name (blank when unnamed). Only the first session's start time is shown, converted
        // to that session's zone time in the short localized format.
        for (session in sessions) binding.sessionContainer.addView(TextView(activity).apply {
            text = getString(R.string.zone_title, session.zone.number, session.zone.name ?: "")
        })
        sessions.firstOrNull()?.let { session ->
            binding.dateText.text = getString(R.string.open_session_since)
            binding.timeText.text = session.startTime.atZoneSameInstant(session.zone.zoneTime).format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT))
        }
    }

    override fun refreshSessions() {
        // Reads the container's child count, so this reflects the rows added by the last
        // showSessions.
        binding.infoContainer.visibility = if (binding.sessionContainer.childCount > 0) View.VISIBLE else View.GONE
    }

    override fun updateCardList(selectedCardIndex: Int, cards: List<Card>) = showPaymentOptions(this, cards.map(::CardPaymentMethod), selectedCardIndex)

    override fun showEmptyState() {
        empty = true
        binding.optionsContainer.removeAllViews()
    }

    override fun getAutoSelect() = true

    override fun setPurchaseEnabled(enabled: Boolean) {
        // With no payment method, the button stays enabled so the user can add one, whatever the
        // purchase flag says.
        binding.payButton.isEnabled = enabled || empty
    }

    override fun updateButtons(showPurchase: Boolean, openEnabled: Boolean) {
        // Shown for buying a wallet or when there is nothing to pay with. The label depends only
        // on showPurchase, so the empty case without a purchase reads as adding a method.
        binding.payButton.visibility = if (showPurchase || empty) View.VISIBLE else View.GONE
        binding.payButton.setText(if (showPurchase) R.string.buy_wallet else R.string.open_session_add_method)
        binding.primaryButton.isEnabled = openEnabled
    }

    override fun bindSessionData(data: SessionData?) {
        val autoReload = data?.statusInfo()?.autoReload
        // The switch only mirrors the auto-reload status and is disabled, so it cannot be changed
        // here. It is hidden when there is no session data, no status info or no autoReload value.
        binding.toggleSwitch.visibility = if (autoReload != null) View.VISIBLE else View.GONE
        binding.toggleSwitch.isChecked = autoReload == true
        binding.toggleSwitch.isEnabled = false
    }

    override fun getState() = openSessionViewModel.state.value

    override fun chargeWallet(id: Long, cardId: Long) = openSessionViewModel.chargeWallet(id, cardId)

    override fun navigateToCards() = openSessionViewModel.setWalletMode(false)

    override fun navigateToWallet() = openSessionViewModel.setWalletMode(true)

    override fun refresh() = openSessionViewModel.load(getSource())
}

/**
 * Gated parking: the account registers a payment method and gets its gate code (a QR code), shown at the gate
 * to enter and leave. [onboarding]: offered to a newly eligible user, and left at once when the user has a code.
 */
class GatedParkingController(args: Bundle) : OpenSessionController(args) {
    /**
     * Read from the arguments on every access.
     */
    private val onboarding get() = args.getBoolean(ControllerActivity.BUNDLE_ONBOARDING)
    /**
     * Set once the user asks to register. A token that arrives after that is shown instead of
     * closing the onboarding screen.
     */
    private var registering = false

    override fun getSource() = QR_GATED

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        binding.toolbar.setTitle(R.string.gated_parking)
        binding.titleText.setText(if (onboarding) R.string.gated_parking_onboarding else R.string.gated_parking_intro)
        binding.primaryButton.setText(R.string.gated_parking_open)
        bindTitle(getString(R.string.gated_parking_help), getString(R.string.gated_parking_help_url))
        binding.footerLayout.root.visibility = View.VISIBLE
    }

    override fun open() {
        registering = true
        openSessionViewModel.registerGatedParking()
    }

    override fun setGatedToken(token: String?) {
        // During onboarding, a token that exists before the user registered means a gate code is
        // already held, so the screen closes at once.
        if (onboarding && !registering && token != null) return close()
        binding.statusText.text = token
        binding.iconImage.visibility = if (token != null) View.VISIBLE else View.GONE
        // A QR bitmap is drawn only when there is a token. With null, the icon is hidden and no
        // new bitmap is set.
        token?.createQrBitmap(binding.openSessionSelector)?.let(binding.iconImage::setImageBitmap)
    }
}

/**
 * EV charging: the user picks a connector of a charging station (those of [ControllerActivity.BUNDLE_SELECTED_ZONE]'s
 * zone when given, else all) and starts charging, paid from a wallet; the open session then shows on the home page.
 */
class EvChargingController(args: Bundle) : OpenSessionController(args) {
    override fun getSource() = OCPI_EV

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        binding.toolbar.setTitle(R.string.ev_charging)
        binding.titleText.setText(R.string.ev_charging_pick_connector)
        binding.primaryButton.setText(R.string.ev_charging_start)
        // The selected zone arrives as JSON, and without it every station is listed. With it, a
        // station passes when its id equals the BUNDLE_ZONE_ID argument or its zoneId equals the
        // zone's id.
        val zone = args.getString(ControllerActivity.BUNDLE_SELECTED_ZONE)?.let { Gson().fromJson(it, Zone::class.java) }
        val uuid = args.getString(ControllerActivity.BUNDLE_ZONE_ID)
        // Loading results are ignored; only success or error changes the screen.
        openSessionViewModel.stations().observe(this) { result ->
            if (result.status == Status.SUCCESS) showStations(result.data.orEmpty().filter { zone == null || it.id == uuid || it.zoneId == zone.id })
            else if (result.status == Status.ERROR) showGenericError()
        }
    }

    private fun showStations(stations: List<CpoLocation>) {
        val container = binding.detailsContainer
        container.removeAllViews()
        if (stations.size > 1) binding.titleText.setText(R.string.ev_charging_pick_station)
        // Flattened to one entry per connector, location by location. A location header is added
        // whenever an entry's location differs from the previous entry's.
        val chargers = stations.flatMap { location -> location.evses.flatMap { evse -> evse.connectors.map { Charger(location, evse, it) } } }
        val group = RadioGroup(activity)
        chargers.forEachIndexed { i, charger ->
            if (i == 0 || chargers[i - 1].location != charger.location) group.addView(TextView(activity).apply {
                text = listOf(charger.location.name, charger.location.directions.getLocalizedText(context)).filter { !it.isNullOrEmpty() }.joinToString("\n")
            })
            group.addView(RadioButton(activity).apply {
                // Ids start at 1 so the listener maps an id back to chargers[id - 1]. For example,
                // the third connector gets id 3.
                id = i + 1
                text = getString(R.string.ev_connector, charger.evse.uid, charger.connector.standard.getConnectorName(context), charger.connector.maxPower.toString())
                // Only connectors of an available charging point can be picked.
                isEnabled = charger.evse.status == EvSes.Status.AVAILABLE
            })
        }
        group.setOnCheckedChangeListener { _, id ->
            val charger = chargers[id - 1]
            openSessionViewModel.select(charger)
            // The tariff line reads per energy when the type is "energy" and per time otherwise. A
            // charging point with no tariff clears the text.
            binding.amountText.text = charger.evse.tariff?.let {
                getString(if (it.type == "energy") R.string.ev_tariff_energy else R.string.ev_tariff_time, it.price.formatCurrency(it.currency, activity!!))
            }
        }
        container.addView(group)
    }

    /**
     * startEvCharging needs a charger and a payment method, and openEnabled only enables this
     * button once both are chosen. Success closes the screen; an error shows the server's message
     * or a general one.
     */
    override fun open() = openSessionViewModel.startEvCharging().observe(this) { result ->
        if (result.status == Status.SUCCESS) close() else if (result.status == Status.ERROR) showError(result.message ?: getString(R.string.parking_error_general))
    }

    /**
     * EV charging has no gate code, so the token is ignored.
     */
    override fun setGatedToken(token: String?) {}
}
