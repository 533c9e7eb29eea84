/*
 * Shows and binds the zone-entry step. renderZoneEntry starts the loader of the current scene. On
 * the entry stage it shows a fresh zone-picker scene and binds that; otherwise it binds the
 * current scene again. bindZoneEntry picks the keyboard type, sets up the zone input (where Done
 * submits) and fills the picker with nearby and recent zones. It then hides the loader. submitZone
 * logs the typed zone and rejects an empty one with an error.
 */
package app.ui.scene

import android.content.Context
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.transition.Scene
import io.parking.core.R
import io.parking.core.ui.widgets.LoaderBar
import io.parking.core.ui.widgets.picker.zone.ZonePicker
import app.session.ui.showScene
import app.session.ui.requestFocusAndShowKeyboard
import app.session.ui.isNetworkLocationEnabled
import permission.PermissionHelper
import parking.zone.state.SessionFragment
import parking.zone.state.SessionViewModel

private fun SessionFragment.submitZone() {
    // A missing input gives "", which is then rejected below.
    val zoneNumber = numberInput?.text?.toString().orEmpty()
    // The event is logged even when the zone number is empty.
    analytics.logEvent("create_session_zone", bundleOf("zone_number" to zoneNumber))
    if (zoneNumber.isEmpty()) {
        showError(R.string.error_message_invalid_path_not_found_zone)
        return
    }
    viewModel.submitZone(zoneNumber)
}

private fun SessionFragment.setupZoneInput(inputType: Int, scene: Scene?) {
    scene?.sceneRoot?.findViewById<EditText>(R.id.zoneInputEditText).also { editText ->
        editText?.apply {
            // Removed first, so a scene bound again keeps one watcher on its input.
            removeTextChangedListener(zoneTextWatcher)
            addTextChangedListener(zoneTextWatcher)
            setTextIsSelectable(false)
            setInputType(inputType)
            visibility = View.VISIBLE
            requestFocusAndShowKeyboard()
            setOnClickListener { setSelection(text.length) }
        }
    }
    // This replaces the numberInput set in bindZoneEntry, so submitZone reads this field; a null
    // scene makes it null.
    numberInput = scene?.sceneRoot?.findViewById<EditText>(R.id.zoneInputEditText)
    numberInput?.setOnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitZone()
            return@setOnEditorActionListener true
        }
        false
    }
}

private fun SessionFragment.bindZoneEntry(flowState: SessionViewModel.FlowState, scene: Scene?) {
    // setupZoneInput later overwrites numberInput with the zone input field.
    numberInput = scene?.sceneRoot?.findViewById(R.id.zoneNumberTextView)
    headerText = scene?.sceneRoot?.findViewById(R.id.zoneNameTextView)
    overlayView = scene?.sceneRoot?.findViewById(R.id.stepNumberTextView)

    // The server setting decides when present: true gives a text keyboard, false a numeric one.
    // When it is null, network location being on gives text, otherwise numeric.
    val isLocationRequiredByServer = flowState.appSettings?.statusInfo()?.locationRequired
    val inputType = when {
        isLocationRequiredByServer != null -> {
            if (isLocationRequiredByServer) InputType.TYPE_CLASS_TEXT else InputType.TYPE_CLASS_NUMBER
        }
        else -> {
            if ((activity as Context).isNetworkLocationEnabled()) {
                InputType.TYPE_CLASS_TEXT
            } else {
                InputType.TYPE_CLASS_NUMBER
            }
        }
    }
    setupZoneInput(inputType, scene)

    // The overlay message is set only with more than one zone; with a single zone it keeps
    // whatever text it had.
    if (!viewModel.isSingleZone) {
        overlayView?.text = activity?.getString(R.string.enter_zone_or_search_message, activity?.let {
            viewModel.locationTypeName(it)
        })
    }

    val picker = scene?.sceneRoot?.findViewById<ZonePicker>(R.id.zonePickerView)
    picker?.setLocationPhrase(viewModel.locationTypeName(activity as Context))
    picker?.setListener(zoneListener)
    setPicker(picker)
    val isLocationAvailable = PermissionHelper.hasLocationPermission(activity as Context)
    // Nearby is driven by app settings when they exist and by location permission otherwise.
    if (flowState.appSettings != null) {
        picker?.setNearbyEnabled(flowState.appSettings.isNearbyEnabled)
    } else {
        picker?.setNearbyEnabled(isLocationAvailable)
    }
    picker?.setLocationPermissionEnabled(PermissionHelper.hasLocationPermission(activity as Context))
    // Recent zones are cleared first and refilled below only when flowState has a list.
    picker?.setRecentZones(emptyList())

    flowState.nearbyZones?.let {
        picker?.setLocationEnabled(flowState.locationEnabled)
        // Nearby zones are shown when settings enable them or location permission is granted;
        // otherwise an empty list is shown.
        val isNearbyEnabled = flowState.appSettings?.isNearbyEnabled == true || isLocationAvailable
        if (isNearbyEnabled) {
            picker?.setNearbyZones(it)
        } else {
            picker?.setNearbyZones(emptyList())
        }
    }
    flowState.recentZones?.let {
        picker?.setRecentZones(it)
    }
    // This hides the loader that renderZoneEntry started.
    scene?.sceneRoot?.findViewById<LoaderBar>(R.id.zoneProgress)?.hide()
}

fun SessionFragment.renderZoneEntry(flowState: SessionViewModel.FlowState) {
    val scene = Scene.getCurrentScene(createSessionBinding.emptyContainer)
    scene?.sceneRoot?.findViewById<LoaderBar>(R.id.zoneProgress)?.start()
    // On the entry stage a new scene is shown before binding, so the lookups find the new views.
    if (flowState.isEntryStage) {
        val newZoneEntry = Scene.getSceneForLayout(createSessionBinding.emptyContainer, R.layout.scene_zone_picker, activity!!)
        newZoneEntry.showScene(activity, listener = null)
        bindZoneEntry(flowState, newZoneEntry)
    } else {
        bindZoneEntry(flowState, scene)
    }
}
