/*
 * Scene helpers for the session fragment: they set the toolbar title, colour the top value and
 * write the fee text. Each one skips a view that the scene root does not contain.
 */
package ratescene

import android.widget.TextView
import androidx.transition.Scene
import io.parking.core.R
import io.parking.core.data.zone.Zone
import parking.zone.state.SessionFragment
import util.ThemeColors

/** The rate scene takes the zone's title and accent colour. */
fun SessionFragment.setupZone(zone: Zone, scene: Scene) {
    // The title only changes once the view model holds a state.
    viewModel.state.value?.let { createSessionBinding.toolbar.title = getZoneTitle(it) }
    scene.sceneRoot.findViewById<TextView>(R.id.value_top)?.setTextColor(ThemeColors.accentColor(scene.sceneRoot.context, zone.settings.isCommercial))
}

/** The fee of the duration picked: the total when the rate gives it ([feeExists]), else the parking fee. */
fun SessionFragment.showFee(fee: Float?, scene: Scene, feeExists: Boolean = false) {
    // A null fee sets the text to null, clearing it. A fee of 2.5 with feeExists false fills
    // fee_parking with 2.5; with feeExists true, fee_total is used.
    scene.sceneRoot.findViewById<TextView>(R.id.text_view_fee)?.text =
        fee?.let { scene.sceneRoot.context.getString(if (feeExists) R.string.fee_total else R.string.fee_parking, it) }
}

/** The fee of the duration already picked, if any. */
fun SessionFragment.updateFeeText(scene: Scene) =
    showFee(viewModel.state.value?.rate?.increments?.rates?.find { it.increment == viewModel.duration }?.fees?.parkingFee, scene)
