/*
 * Drives the create-session screen of SessionFragment through layout scenes inside its empty
 * container. Each handler takes the FlowState it is given and updates the scene's loader or Done
 * button. It asks the view model for the next step only when the state doesn't already hold its
 * result: zone configuration, zone availability, then the quote, which leads to payment. The scene
 * shown is found from the container each time rather than stored, and the number input is kept as
 * a tag on that container, so both follow whichever scene has been entered.
 */
package app.ui.scene

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.transition.Scene
import com.google.android.gms.location.LocationServices
import com.google.gson.Gson
import io.parking.core.R
import io.parking.core.data.zone.Zone
import io.parking.core.ui.activities.controller.ControllerActivity
import io.parking.core.ui.widgets.LoaderBar
import io.parking.core.ui.widgets.LoadingButton
import io.parking.core.ui.widgets.picker.zone.ZonePicker
import navigation.SessionNavigation
import notifications.NotificationModel
import parking.zone.state.SessionFragment
import parking.zone.state.SessionViewModel.FlowState
import parking.zone.state.ZoneReducer.Companion.ActionUserNavigatedToPayment
import payment.session.ConfirmPaymentViewModel.PaymentScreen
import permission.PermissionHelper
import pickers.Picker
import pickers.ZoneSearch

/** The create-session steps and helpers that the other scene files and SessionFragment use. */
private val SessionFragment.currentScene get() = Scene.getCurrentScene(createSessionBinding.emptyContainer)

/**
 * Does nothing when no scene is entered or the scene has no zoneProgress loader.
 */
private fun SessionFragment.startLoader() = currentScene?.sceneRoot?.findViewById<LoaderBar>(R.id.zoneProgress)?.start()

private fun Scene?.doneButton() = this?.sceneRoot?.findViewById<LoadingButton>(R.id.button_done)

/** The input of the scene shown; kept with the scene container. */
var SessionFragment.numberInput: TextView?
    get() = createSessionBinding.emptyContainer.getTag(R.id.number_input) as? TextView
    set(value) = createSessionBinding.emptyContainer.setTag(R.id.number_input, value)

/** Enters the zone scene, then loads what the zone step offers, or takes the zone chosen elsewhere (BUNDLE_SELECTED_ZONE). */
fun SessionFragment.showZoneConfiguration(state: FlowState) {
    val activity = activity!!
    // The zone picker scene is entered only when the container holds no scene, so later states
    // don't replace a scene that is already there.
    if (currentScene == null) Scene.getSceneForLayout(createSessionBinding.emptyContainer, R.layout.scene_zone_picker, activity).enter()
    // While progress shows, a load is under way and another is not started.
    if (state.isProgressVisible) return
    val preset = args.getString(ControllerActivity.BUNDLE_SELECTED_ZONE)?.let { Gson().fromJson(it, Zone::class.java) }
    if (!PermissionHelper.hasLocationPermission(activity)) return viewModel.loadZoneConfiguration(preset, null)
    // With permission, the load waits for the device's last known location, which can be null when
    // none is known.
    LocationServices.getFusedLocationProviderClient(activity).lastLocation.addOnCompleteListener { viewModel.loadZoneConfiguration(preset, it.result) }
}

/** Several zones have the number typed: they are offered to pick from. */
fun SessionFragment.handleMultiZone(state: FlowState) {
    currentScene?.sceneRoot?.findViewById<ZonePicker>(R.id.zonePickerView)?.apply {
        // The matching zones go in the recent list and nearby is emptied, so only they are
        // offered; null multiZones shows an empty list.
        setNearbyZones(emptyList())
        setRecentZones(state.multiZones.orEmpty())
    }
    // The loader is hidden because the next step waits on the user's pick.
    currentScene?.sceneRoot?.findViewById<LoaderBar>(R.id.zoneProgress)?.hide()
}

fun SessionFragment.handleAvailability(state: FlowState) {
    startLoader()
    // The loader runs either way; the check is asked for only while the zone isn't known to be
    // available, and it needs state.zone set.
    if (!state.isZoneAvailable) viewModel.checkZone(state.zone!!)
}

fun SessionFragment.handleFetchQuote(state: FlowState) {
    currentScene.doneButton()?.setLoading(true)
    // A quote already shown is not fetched again; the button stays loading until
    // handleQuoteReceived or showQuoteFetchFailed stops it.
    if (!state.showQuote) viewModel.fetchQuote()
}

/** The quote goes on to checkout, whose result comes back for this screen. */
fun SessionFragment.handleQuoteReceived(state: FlowState) {
    currentScene.doneButton()?.setLoading(false)
    confirmPaymentSharedViewModel.screen = PaymentScreen.CREATE_SESSION_SCREEN
    viewModel.dispatch(ActionUserNavigatedToPayment(state.zone))
    onActionSelected(getString(R.string.show_quote), false)
}

/** Two failed payments may be tried again; the third ends the flow. */
fun SessionFragment.handlePayError(state: FlowState) {
    // For example, retryState 2 shows the error and leaves the flow open; 3 or more finishes the
    // activity.
    if (state.retryState >= 3) activity?.finish() else showError(R.string.payment_failed)
}

/**
 * Stops loading on the scene passed in, which need not be the one shown; a null scene does
 * nothing.
 */
fun SessionFragment.showQuoteFetchFailed(scene: Scene?) = scene.doneButton()?.setLoading(false)

/** The scene's picker is what typed text searches. */
fun SessionFragment.setPicker(picker: Picker<*>?) {
    // Each call replaces zoneSearch, so searches go to the newest picker; a null picker is passed
    // on as is.
    zoneSearch = ZoneSearch(picker)
}

/** Wide scenes take the rate picker as a list (BUNDLE_IS_APP_USING_V3_RATEPICKER). */
class SceneConfig(private val wide: Boolean) {
    fun isWide() = wide
}

/**
 * Read from the fragment's args on each call, so it reflects the flag the screen was opened with.
 */
fun SessionFragment.sceneConfig() = SceneConfig(args.getBoolean(ControllerActivity.BUNDLE_IS_APP_USING_V3_RATEPICKER))

fun SessionFragment.setBackNavigationEnabled(enabled: Boolean) =
    createSessionBinding.toolbar.setNavigationOnClickListener { if (enabled) activity?.onBackPressed() }

fun SessionFragment.onSceneEntered(state: FlowState, scene: Scene) {
    setBackNavigationEnabled(true)
    // Back is turned on before the bindings update, so each entered scene starts with back
    // working.
    updateBindings(state, scene)
}

/** A notice at the foot of the screen, one per tag. */
fun SessionFragment.showNotification(model: NotificationModel) {
    val container = createSessionBinding.contentContainer
    // Any notice with the same tag is removed first, so showing it again replaces it rather than
    // stacking.
    dismissNotification(model.tag)
    // A layoutRes of 0 means no layout: the notice is a plain TextView of model.text.
    val view = if (model.layoutRes != 0) View.inflate(activity, model.layoutRes, null) else TextView(activity).apply { text = model.text }
    // Tagged so dismissNotification can find it, full width and pinned to the bottom of the
    // RelativeLayout content container.
    container.addView(view.apply { tag = model.tag }, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply { addRule(RelativeLayout.ALIGN_PARENT_BOTTOM) })
}

fun SessionFragment.dismissNotification(tag: String) =
    createSessionBinding.contentContainer.run { findViewWithTag<View>(tag)?.let { removeView(it) } }

/** The minutes picked, for the quote. */
fun SessionFragment.setPickedDuration(minutes: Long) {
    viewModel.duration = minutes
}

fun SessionFragment.navigator() = SessionNavigation(this)

/**
 * Null when the state has no rate.
 */
fun SessionFragment.formatRateText(state: FlowState): CharSequence? = state.rate?.name
