/*
 * Builds the space-entry step of the session flow inside emptyContainer. On the entry stage,
 * renderSpaceEntry sets up the input at once and fills the picker when the transition ends. Enter
 * or Done on the input submits the space number. Outside the entry stage it only refreshes the
 * picker's spaces and shows a loading message until they are loaded. The numberInput, headerText
 * and overlayView fields of the fragment are replaced here, and submitSpaceNumber reads
 * numberInput.
 */
package app.ui.scene

import android.content.Context
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.transition.Scene
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import io.parking.core.R
import io.parking.core.ui.widgets.picker.space.SpacePicker
import app.session.ui.showScene
import app.session.ui.requestFocusAndShowKeyboard
import common.bindScene
import common.bindZone
import messages.UiMessage
import parking.zone.state.SessionFragment
import parking.zone.state.SessionViewModel

private fun SessionFragment.setupSpaceEntry(flowState: SessionViewModel.FlowState, scene: Scene) {
    // The enter action is registered before showScene, so entering the scene can fill the zone
    // labels. Picker items, its listener and the zone binding wait for the end of the transition,
    // while the input and bindScene are set up right away.
    scene.setEnterAction { bindSpaceEntryScene(scene, flowState) }
    scene.showScene(activity, R.transition.space_picker, object : TransitionListenerAdapter() {
        override fun onTransitionEnd(transition: Transition) {
            super.onTransitionEnd(transition)
            val picker = scene.sceneRoot.findViewById<SpacePicker>(R.id.pickerView)
            // Items are set only when both spaces and picker exist; the listener and setPicker
            // still run, with a null picker if none is found.
            if (flowState.spaces != null && picker != null) {
                picker.setItems(flowState.spaces)
            }
            picker?.setListener(spaceListener)
            setPicker(picker)
            // The zone must be non-null by the end of the transition or this throws.
            this@setupSpaceEntry.bindZone(flowState.zone!!, scene)
        }
    })
    setupAlphanumericSpaceZone(flowState, scene)
    bindScene(scene)
}

private fun SessionFragment.bindSpaceEntryScene(scene: Scene, flowState: SessionViewModel.FlowState) {
    // With a single zone, the zone name layout is hidden instead of filled.
    if (!viewModel.isSingleZone) {
        scene.sceneRoot.findViewById<TextView>(R.id.zoneNumberTextView)?.text = flowState.zone?.number
        val zoneNameTextView = scene.sceneRoot.findViewById<TextView>(R.id.zoneNameTextView)
        if (zoneNameTextView != null) {
            // The fallback text is built first and replaced by the zone name when there is one
            val noZoneNameText = activity?.getString(R.string.no_zone_name_found, viewModel.locationTypeName(activity as Context))
            zoneNameTextView.text = flowState.zone?.name ?: noZoneNameText
        }
    } else {
        scene.sceneRoot.findViewById<View>(R.id.zoneNameLayout).visibility = View.GONE
    }
    headerText = scene.sceneRoot.findViewById(R.id.toolBarTitle)
    overlayView = scene.sceneRoot.findViewById(R.id.stepNumberTextView)
}

fun SessionFragment.submitSpaceNumber(zoneNumber: String?) {
    // Leading zeros are dropped, and an input of only zeros or nothing becomes "0": "007" gives
    // "7", while "000" and "" both give "0".
    val spaceNumber = numberInput?.text.toString().trimStart('0').ifEmpty { "0" }
    analytics.logEvent("create_session_space", bundleOf(
            "zone_number" to zoneNumber,
            "space_number" to spaceNumber
    ))
    // The analytics event is logged before the view model gets the number, with the same trimmed
    // value.
    viewModel.submitSpaceNumber(spaceNumber)
}

private fun SessionFragment.setupAlphanumericSpaceZone(flowState: SessionViewModel.FlowState, scene: Scene) {
    scene.sceneRoot.findViewById<EditText?>(R.id.alphaNumericZoneEditText).also { alphaNumericTextView ->
        val isSpaceAlphaNumeric = flowState.zone?.settings?.alphaNumericSpacesEnabled ?: false
        alphaNumericTextView?.apply {
            inputType = if (isSpaceAlphaNumeric) InputType.TYPE_CLASS_TEXT else InputType.TYPE_CLASS_NUMBER
            addTextChangedListener(zoneTextWatcher)
            setTextIsSelectable(false)
            visibility = View.VISIBLE
            requestFocusAndShowKeyboard()
            setOnClickListener { setSelection(text.length) }
        }
    }
    // This is the same view found above, stored as numberInput so that submitSpaceNumber can read
    // it.
    numberInput = scene.sceneRoot.findViewById<TextView>(R.id.alphaNumericZoneEditText)
    numberInput?.setOnKeyListener { _, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
            submitSpaceNumber( flowState.zone?.number)
            return@setOnKeyListener true
        }
        return@setOnKeyListener false
    }
    numberInput?.setOnEditorActionListener { v, actionId, _ ->
        return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_DONE) {
            numberInput?.requestFocus()
            submitSpaceNumber( flowState.zone?.number)
            true
        } else {
            false
        }
    }
}

fun SessionFragment.renderSpaceEntry(flowState: SessionViewModel.FlowState) {
    setLoading(false)
    // activity!! requires the fragment to be attached; the scene is keyed to this container and
    // layout.
    val scene = Scene.getSceneForLayout(createSessionBinding.emptyContainer, R.layout.scene_zone_space_picker, activity!!)
    // The entry stage returns after setup, so the spaces refresh below runs only on later renders.
    if (flowState.isEntryStage) {
        setupSpaceEntry(flowState, scene)
        return
    }
    if (flowState.showSpaces) {
        // The zone comes from the view model's current state, which must be non-null, and not from
        // flowState. A missing zone or settings means not commercial.
        val zone = viewModel.state.value!!.zone
        val isCommercial = zone?.settings?.isCommercial ?: false
        val picker = scene.sceneRoot.findViewById<SpacePicker>(R.id.pickerView)
        picker?.showSpaces(flowState.spaces, isCommercial)

        // A loading message is shown while the spaces are not yet loaded, and the picker shows
        // whatever spaces it has so far.
        if (!flowState.isLoaded) {
            resources?.getString(R.string.loading)?.let { showMessage(UiMessage.fromText(it)) }
        }
    }
}
