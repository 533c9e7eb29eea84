/*
 * Extension functions that fill a transition scene's views for a SessionFragment. bindScene
 * replays the view model's current state into the scene through updateBindings. bindZone writes
 * the zone's number and name into the scene.
 */
package common

import android.widget.TextView
import androidx.transition.Scene
import io.parking.core.R
import io.parking.core.data.zone.Zone
import parking.zone.state.SessionFragment
import util.ThemeColors

/** The screen's message and info button follow [scene] (which may sit inside the one shown). */
fun SessionFragment.bindScene(scene: Scene) {
    // When the view model holds no state yet, nothing is bound.
    viewModel.state.value?.let { updateBindings(it, scene) }
}

/** The zone's number, in its accent colour, and its name. */
fun SessionFragment.bindZone(zone: Zone, scene: Scene) {
    // findViewById gives null when the scene's layout lacks that id, and the safe call then skips
    // the view without error.
    scene.sceneRoot.findViewById<TextView>(R.id.zoneNumberTextView)?.apply {
        text = zone.number
        setTextColor(ThemeColors.accentColor(context, zone.settings.isCommercial))
    }
    scene.sceneRoot.findViewById<TextView>(R.id.zoneNameTextView)?.text = zone.name
}
