/*
 * Switches the rate-offer area of the current scene between the offer, the refresh layout and a
 * loading spinner, and asks for a new offer when refresh is tapped. showRateRefresh shows the
 * offer and wires the button. A tap shows only the spinner and then selects the current space or
 * vehicle again in the view model.
 */
package app.ui.scene

import android.view.View
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.Scene
import io.parking.core.R
import io.parking.core.ui.widgets.AlphaButton
import parking.zone.state.SessionFragment

fun SessionFragment.showRateRefresh(forSpace: Boolean) {
    val scene = Scene.getCurrentScene(createSessionBinding.emptyContainer)
    // The refresh button is hidden, the offer is shown and the spinner is removed.
    setRateRefreshVisibility(View.INVISIBLE, View.VISIBLE, View.GONE, scene)
    scene?.sceneRoot?.findViewById<AlphaButton>(R.id.refreshOfferButton)?.setOnClickListener {
        setRateRefreshVisibility(View.INVISIBLE, View.INVISIBLE, View.VISIBLE, scene)
        // The state must be non-null, and so must its space or vehicle for the branch forSpace
        // chooses, or the tap throws.
        val flowState = viewModel.state.value!!
        if (forSpace) {
            viewModel.selectSpace(flowState.space!!)
        } else {
            viewModel.selectVehicle(flowState.vehicle!!)
        }
    }
}

fun SessionFragment.setRateRefreshVisibility(
        buttonVisibility: Int,
        offerVisibility: Int,
        progressVisibility: Int,
        scene: Scene?
) {
    // Each lookup is null-safe, so a null scene or a missing view leaves that view unchanged.
    scene?.sceneRoot?.findViewById<ConstraintLayout>(R.id.refreshOfferLayout)?.visibility = buttonVisibility
    scene?.sceneRoot?.findViewById<ConstraintLayout>(R.id.offerWrapper)?.visibility = offerVisibility
    scene?.sceneRoot?.findViewById<ProgressBar>(R.id.offerProgress)?.visibility = progressVisibility
}
