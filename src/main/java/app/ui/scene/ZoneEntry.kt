package app.ui.scene

import android.content.Context
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.transition.Scene
import io.parking.core.ui.widgets.LoaderBar
import io.parking.core.ui.widgets.picker.zone.ZonePicker
import app.session.ui.prepareScene
import app.session.ui.requestFocusAndShowKeyboard
import permission.LocationPermissions
import parking.zone.state.SessionFragment
import parking.zone.state.SessionViewModel

private fun SessionFragment.submitZone() {
    val zoneNumber = numberInput?.text.toString()
    // The event is logged before validation, so empty zone numbers are logged too.
    analytics.logEvent("create_session_zone", M.c_2.a("zone_number" to zoneNumber))
    if (zoneNumber.isEmpty()) {
        showErrorRes(R.string.error_message_invalid_path_not_found_zone)
        return
    }
    viewModel.submitZone(zoneNumber)
}

private fun SessionFragment.setupZoneInput(inputType: Int, sceneRoot: Scene?) {
    sceneRoot?.sceneRoot?.findViewById<EditText>(R.id.zoneInputEditText).also { editText ->
        editText?.apply {
            addTextChangedListener(textWatcher)
            setTextIsSelectable(false)
            setInputType(inputType)
            visibility = View.VISIBLE
            requestFocusAndShowKeyboard()
            setOnClickListener { setSelection(text.length) }
        }
    }
    numberInput = sceneRoot?.sceneRoot?.findViewById<EditText>(R.id.zoneInputEditText)
    numberInput?.setOnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitZone()
            return@setOnEditorActionListener true
        }
        false
    }
}

private fun SessionFragment.bindZoneEntry(flowState: SessionViewModel.FlowState, sceneRoot: Scene?) {
    // numberInput is replaced with zoneInputEditText in setupZoneInput below.
    numberInput = sceneRoot?.sceneRoot?.findViewById(R.id.zoneNumberTextView)
    titleView = sceneRoot?.sceneRoot?.findViewById(R.id.zoneNameTextView)
    subtitleView = sceneRoot?.sceneRoot?.findViewById(R.id.stepNumberTextView)

    // When the server sends locationRequired, it decides the input type (true gives text, false
    // gives numbers). Only when it is null does device location decide.
    val isLocationRequiredByServer = flowState.sessionData?.statusInfo?.locationRequired
    val inputType = when {
        isLocationRequiredByServer != null -> {
            if (isLocationRequiredByServer) InputType.TYPE_CLASS_TEXT else InputType.TYPE_CLASS_NUMBER
        }
        else -> {
            if (locationHelper.isLocationEnabled) {
                InputType.TYPE_CLASS_TEXT
            } else {
                InputType.TYPE_CLASS_NUMBER
            }
        }
    }
    setupZoneInput(inputType, sceneRoot)

    if (!viewModel.isReady) {
        hintView?.text = activity?.getString(R.string.enter_zone_or_search_message, activity?.let {
            viewModel.sessionDateLabel(it)
        })
    }

    val picker = sceneRoot?.sceneRoot?.findViewById<ZonePicker>(R.id.zonePickerView)
    picker?.setLocationPhrase(viewModel.sessionDateLabel(activity as Context))
    picker?.setListener(zoneListener)
    setPicker(picker)
    val isLocationAvailable = locationHelper.isLocationAvailable
    // Session data's flag takes precedence; without session data, device location availability
    // decides.
    if (flowState.sessionData != null) {
        picker?.setNearbyEnabled(flowState.sessionData.isNearbyEnabled)
    } else {
        picker?.setNearbyEnabled(isLocationAvailable)
    }
    picker?.setLocationPermissionEnabled(LocationPermissions.isGranted(activity as Context))
    // Recent zones are cleared first and refilled only when flowState has them.
    picker?.setRecentZones(emptyList())

    flowState.nearbyZones?.let {
        picker?.setLocationEnabled(flowState.locationEnabled)
        // This is an OR, unlike the either/or choice above: with session data false but location
        // available, nearby zones are still shown.
        val isNearbyEnabled = flowState.sessionData?.isNearbyEnabled == true || isLocationAvailable
        if (isNearbyEnabled) {
            picker?.setNearbyZones(it)
        } else {
            picker?.setNearbyZones(emptyList())
        }
    }
    flowState.recentZones?.let {
        picker?.setRecentZones(it)
    }
    sceneRoot?.sceneRoot?.findViewById<LoaderBar>(R.id.zoneProgress)?.hide()
}

fun SessionFragment.renderZoneEntry(flowState: SessionViewModel.FlowState) {
    val sceneRoot = Scene.getCurrentScene(binding.sceneContainer)
    // The loader is shown on the current scene; bindZoneEntry hides it when binding ends.
    sceneRoot?.sceneRoot?.findViewById<LoaderBar>(R.id.zoneProgress)?.show()
    if (flowState.isEntryStage) {
        // The entry stage inflates the zone picker scene; other stages rebind the current scene.
        val newZoneEntry = Scene.getSceneForLayout(binding.sceneContainer, R.layout.scene_zone_picker, activity!!)
        newZoneEntry.prepareScene(activity, listener = null)
        bindZoneEntry(flowState, newZoneEntry)
    } else {
        bindZoneEntry(flowState, sceneRoot)
    }
}
