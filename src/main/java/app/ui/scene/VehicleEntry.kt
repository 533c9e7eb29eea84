/*
 * Shows the vehicle-picker step inside the zone picker wrapper and applies a vehicle chosen
 * elsewhere. renderVehicleEntry hides the loader and the zone input, sets up the scene, and opens
 * add-vehicle when there are no vehicles. setupVehicleEntry wires the picker right away and again
 * when the transition ends. At that point it also fills the vehicles, binds the zone and applies
 * the pending vehicle id kept in vehicleSharedViewModel. setVehicle puts the vehicle's display
 * name into numberInput, selects it in the view model and sets the zone search text.
 */
package app.ui.scene

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.transition.Scene
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import io.parking.core.R
import io.parking.core.data.vehicle.Vehicle
import io.parking.core.data.zone.Zone
import io.parking.core.ui.widgets.LoaderBar
import io.parking.core.ui.widgets.picker.vehicle.VehiclePicker
import app.session.ui.showScene
import common.bindScene
import common.bindZone
import format.displayName
import logging.Logger
import parking.zone.state.SessionFragment
import parking.zone.state.SessionViewModel

private fun SessionFragment.setupVehicleEntry(flowState: SessionViewModel.FlowState, selectedZone: Zone, scene: Scene) {
    scene.setEnterAction { bindZoneText(scene, selectedZone) }
    scene.showScene(activity, R.transition.vehicle_picker, object : TransitionListenerAdapter() {
        override fun onTransitionEnd(transition: Transition) {
            super.onTransitionEnd(transition)
            val picker = scene.sceneRoot.findViewById<VehiclePicker>(R.id.vehiclePickerView)
            // A null vehicle list shows an empty picker.
            picker?.showVehicles(flowState.vehicles ?: emptyList())
            picker?.setListener(vehicleListener)
            setPicker(picker)
            this@setupVehicleEntry.bindZone(flowState.zone!!, scene)
            applyPendingVehicle(scene)
        }
    })
    // The listener and picker are also set before the transition ends, so the picker already in
    // the scene root is wired from the start.
    scene.sceneRoot.findViewById<VehiclePicker>(R.id.vehiclePickerView)?.setListener(vehicleListener)
    setPicker(scene.sceneRoot.findViewById(R.id.vehiclePickerView))
    numberInput = scene.sceneRoot.findViewById(R.id.vehicleNumberInputEditText)
}

fun SessionFragment.applyPendingVehicle(scene: Scene) {
    selectPendingVehicle(scene)
}

private fun SessionFragment.bindZoneText(scene: Scene, selectedZone: Zone) {
    if (!viewModel.isSingleZone) {
        scene.sceneRoot.findViewById<TextView>(R.id.zoneNumberTextView)?.text = selectedZone.number
        scene.sceneRoot.findViewById<TextView>(R.id.zoneNameTextView)?.text = selectedZone.name
    }
}

private fun SessionFragment.selectPendingVehicle(scene: Scene) {
    // With no pending id nothing happens, including no clearing.
    val vehicleId = vehicleSharedViewModel.pendingVehicleId.value ?: return
    val item = scene.sceneRoot.findViewById<VehiclePicker?>(R.id.vehiclePickerView)?.getItems()?.firstOrNull {
        it.id == vehicleId
    }
    // If no picker item has the id, setVehicle gets null and does nothing. The pending id is still
    // cleared, so it is tried only once.
    setVehicle(item?.vehicle)
    vehicleSharedViewModel.pendingVehicleId.value = null
}

fun SessionFragment.setVehicle(v: Vehicle?) {
    v?.apply {
        numberInput?.setText(displayName())
        viewModel.selectVehicle(this)
        setZoneSearchText(licensePlateNumber, true)
    }
}

fun SessionFragment.renderVehicleEntry(flowState: SessionViewModel.FlowState) {
    val root = createSessionBinding.emptyContainer.findViewById<ViewGroup>(R.id.zone_pickerWrapper)
    // This scene is rooted at zone_pickerWrapper inside emptyContainer, not at emptyContainer
    // itself like the other steps.
    val scene = Scene.getSceneForLayout(root, R.layout.scene_vehicle_picker, activity!!)
    val loaderBar = scene.sceneRoot.findViewById<LoaderBar>(R.id.zoneProgress)
    if (loaderBar == null) {
        // A missing loader is only logged; the hide below is skipped by the safe call.
        Logger.error("Loader was Null")
    }
    loaderBar?.hide()
    // The zone scene's number field only works on the zone step.
    createSessionBinding.emptyContainer.findViewById<View>(R.id.zoneInputEditText)?.visibility = View.GONE
    // The zone must be non-null here or this throws.
    setupVehicleEntry(flowState, flowState.zone!!, scene)
    bindScene(scene)
    // Null or empty vehicles then open the add-vehicle screen, passing the zone location when known.
    if (flowState.vehicles.isNullOrEmpty()) {
        flowState.zone?.location?.let {
            mainNavigationEventHandler.openAddVehicle(router, it)
        } ?: mainNavigationEventHandler.openAddVehicle(router)
    }
}
