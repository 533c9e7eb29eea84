/*
 * Builds and drives the rate-selection scene of a parking session flow. It picks a scene layout
 * from the screen width and whether a space is set, transitions into that scene, binds zone, rate,
 * vehicle and space details, and wires up the pickers: an embedded fragment picker on wide
 * screens, or a shortcut pill picker plus an increment picker on narrow ones. Every picker
 * callback ends in setFeeText and showFee, which read the current rate from the view model state.
 * The hint notification comes from view model hint data and is dismissed by its tag whenever the
 * user picks a value, dismisses the keyboard or taps done.
 */
package app.ui.scene

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.lifecycle.Observer
import androidx.transition.Scene
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import app.session.ui.showScene
import com.jakewharton.rxbinding3.view.clicks
import dialogs.showNotifications
import format.displayName
import app.session.ui.addDisposable
import fees.RateFeeCalculator
import io.parking.core.R
import io.parking.core.data.rate.Rate
import io.parking.core.ui.widgets.LoadingButton
import io.parking.core.ui.widgets.picker.shortcut.ShortcutPicker
import logging.Logger
import navigation.SessionNavigation
import notifications.NotificationModel
import parking.zone.state.SessionFragment
import parking.zone.state.SessionViewModel
import picker.PillPicker
import ratepicker.Increment
import ratepicker.LogLevel
import ratepicker.PickerItem
import ratepicker.RatePickerV3Fragment
import ratepicker.RatePickerView
import ratepicker.RateState
import ratepicker.convert
import ratepicker.toPickerShortcut
import ratescene.setupZone
import ratescene.showFee
import ratescene.updateFeeText

/**
 * The tag showRatePickerHint gives its notification, by which it is dismissed.
 */
private const val RATE_PICKER_HINT_NOTIFICATION_TAG = "BUNDLE_RATE_PICKER_NOTIFICATION_TAG"

/**
 * Back navigation is disabled before anything else. Free sessions never enter the rate scene, but
 * the done-button subscription below is still attempted.
 */
fun SessionFragment.setupRatePicker(state: SessionViewModel.FlowState) {
    setBackNavigationEnabled(false)
    // This is read before enterRateScene runs, so it is whatever scene the container held at call
    // time. It may be null, and then the safe-call chain below yields null.
    val currentScene = Scene.getCurrentScene(createSessionBinding.emptyContainer)
    if (!state.isFreeSession) {
        enterRateScene(this, state)
    }

    // The subscription goes into the fragment's disposable so it is released with it. A click
    // requests the quote and clears the hint.
    disposables addDisposable currentScene?.sceneRoot?.findViewById<LoadingButton>(R.id.button_done)
        ?.button
        ?.clicks()
        ?.subscribe {
            viewModel.requestQuote()
            dismissRatePickerHint(this)
        }
}

/**
 * Both layouts share one tag, so dismissRatePickerHint removes whichever variant was shown.
 */
private fun showRatePickerHint(fragment: SessionFragment) {
    fragment.showNotification(
        when {
            fragment.sceneConfig().isWide() -> NotificationModel(
                layoutRes = R.layout.notification_picker_hint_new, tag = RATE_PICKER_HINT_NOTIFICATION_TAG
            )
            else -> NotificationModel(
                layoutRes = R.layout.notification_picker_hint, tag = RATE_PICKER_HINT_NOTIFICATION_TAG
            )
        }
    )
}

/**
 * The transition chosen in enterRateScene arrives here as transitionId. ratePicker is null for wide
 * and shortcuts-only scenes.
 */
private fun transitionIntoEnterRate(fragment: SessionFragment, scene: Scene, viewState: SessionViewModel.FlowState, ratePicker: RatePickerView?, transitionId: Int) {
    // Binds the freshly inflated scene's views once it is entered
    scene.setEnterAction {
        // The zone must be non-null here; the !! throws otherwise.
        fragment.setupZone(viewState.zone!!, scene)
        bindRateDetails(fragment, viewState, scene)
        fragment.updateFeeText(scene)
        bindSpaceNotifications(fragment, viewState, scene)

        // The fragment is notified only after the zone, rate, fee and space views are bound, and
        // before any picker is wired.
        fragment.onSceneEntered(viewState, scene)

        // Wide scenes host the fragment picker. Narrow scenes first lay out the pills and set the
        // initial fee, then attach the increment picker, then install the pill listener.
        if (fragment.sceneConfig().isWide()) {
            showRatePickerFragment(fragment, viewState, scene)
        } else {
            updateShortcutPicker(fragment, viewState, scene)
            attachIncrementPicker(fragment, ratePicker, scene)
            // The rate must be non-null on the narrow path; the !! throws otherwise.
            setupShortcutPicker(fragment, viewState, viewState.rate!!, scene)
        }
        // This runs last because, for a rate with a single shortcut, it requests a quote and
        // navigates away instead of setting up the hint.
        handleRateSelected(fragment, viewState, scene)
    }
    scene.showScene(fragment.activity, transitionId,
        object : TransitionListenerAdapter() {
            // The increment picker is enabled only once the transition finishes. The fade-in and a
            // second setupZone then run against the settled views.
            override fun onTransitionEnd(transition: Transition) {
                super.onTransitionEnd(transition)
                ratePicker?.setPickerEnabled()
                animateViewsIn(fragment, scene)
                fragment.setupZone(viewState.zone!!, scene)
            }
        })
}

/**
 * Records the picked duration on the fragment, then formats it against the rate's creation time
 * and timezone. The first part of the pair fills value_top and the second fills the fee badge. The
 * state and its rate must both be non-null.
 */
private fun setFeeText(fragment: SessionFragment, increment: Long, scene: Scene) {
    fragment.setPickedDuration(increment)
    val rate = fragment.viewModel.state.value!!.rate!!
    val feeFormat = RateFeeCalculator.format(
        fragment.activity as Context, increment, rate.createdAt, rate.timezone
    )

    scene.sceneRoot.findViewById<TextView>(R.id.value_top)?.text = feeFormat.first
    scene.sceneRoot.findViewById<TextView>(R.id.fee_badge_text)?.text = feeFormat.second
}

/**
 * Returns without installing a listener when the fragment has no activity or its resources are
 * null. shortcutPicker may be null, and every use of it is a safe call.
 */
private fun setupIncrementPicker(fragment: SessionFragment, ratePicker: RatePickerView, scene: Scene) {
    val shortcutPicker = scene.sceneRoot.findViewById<ShortcutPicker>(R.id.rate_picker)
    val context = fragment.activity ?: return
    if (context.resources == null) return
    ratePicker.setListener(object : RatePickerView.Listener {
        override fun onIncrementSelected(increment: Increment) {
            val activity = fragment.activity ?: return
            fragment.showNotification(NotificationModel.create(activity.getString(R.string.picker_hint)))
            // last throws if no increment is selectable. Example: if the last selectable increment
            // sits at index 1 and the user picks index 0, the fee is computed for index 1 and the
            // picker is moved to index 1.
            val minIncrement = ratePicker.increments.last { it.isSelectable }
            if (minIncrement != increment) {
                onSelectionComplete(minIncrement)
                val currentIncrementIndex = ratePicker.increments.indexOf(minIncrement)
                if (currentIncrementIndex >= 0) {
                    ratePicker.setIncrementIndex(currentIncrementIndex)
                }
            }
        }

        override fun onMinimumIncrementSelected(increment: Increment) {
            println("We hit our min: $increment")
        }

        override fun onKeyboardDismiss() {
            dismissRatePickerHint(fragment)
        }

        override fun onSelectionComplete(increment: Increment) {
            // A detached fragment or a zero-valued increment leaves the fee and the pills
            // untouched.
            if (fragment.activity == null || increment.value == 0L) {
                return
            }
            // A total fee from the rate's feeIncrements with the same minutes is preferred;
            // otherwise the increment's own fees are shown. The third argument tells showFee which
            // kind it received.
            val totalFee = findTotalFee(fragment, increment.minutes)
            setFeeText(fragment, increment.minutes, scene)
            fragment.showFee(totalFee ?: increment.fees, scene, totalFee != null)
            // Any selected pill is reset. When the increment has no shortcut, the pill picker's
            // duration is also set to 0.
            shortcutPicker?.reset()
            if (increment.shortcut.isEmpty()) {
                shortcutPicker?.setDuration(0)
            }
            fragment.analytics.logEvent("create_session_picker_change")
        }

        override fun onShortcutSelected(shortcut: PickerItem.Shortcut) {
            shortcutPicker?.setDuration(shortcut.minutes)
        }

        override fun onClear() {
        }
    })
}

/**
 * Does nothing when the layout has no pill picker.
 */
private fun setupShortcutPicker(fragment: SessionFragment, viewState: SessionViewModel.FlowState, rate: Rate, scene: Scene) {
    val shortcutPicker = scene.sceneRoot.findViewById<ShortcutPicker>(R.id.rate_picker)
    if (shortcutPicker != null) {
        shortcutPicker.setListener(object : PillPicker.Listener<Rate.Shortcut> {
            override fun onItemSelected(item: Rate.Shortcut) {
                dismissRatePickerHint(fragment)
                val zoneNumber = viewState.zone?.number
                fragment.analytics.logEvent(
                    "create_session_shortcut_pill", bundleOf(
                        "zone_number" to zoneNumber,
                        "shortcut_description" to item.description,
                        "shortcut_label" to item.label,
                        "shortcut_name" to item.name,
                        "shortcut_duration" to item.duration
                    )
                )
                // A shortcut with no duration only logs analytics and syncs the increment picker;
                // the fee text stays as it was.
                val durationMinutes = item.duration?.toLong()
                if (durationMinutes != null) {
                    shortcutPicker.setDuration(durationMinutes)
                    val totalFee = findTotalFee(fragment, durationMinutes)
                    setFeeText(fragment, durationMinutes, scene)
                    fragment.showFee(totalFee ?: item.parkingFee, scene, feeExists = totalFee != null)
                }
                // For rates that also have increments, the chosen pill is mirrored into the
                // increment picker, which is the first child of the action panel container. The
                // as? cast skips this when that child is absent or of another type.
                if (!rate.isShortcutsOnly) {
                    val actionPanel = scene.sceneRoot
                        .findViewById<FrameLayout>(R.id.action_panel_container)
                        ?.children
                        ?.firstOrNull()
                    (actionPanel as? RatePickerView)?.selectShortcut(item.toPickerShortcut())
                }
            }

            override fun onSelectionCleared() {
            }
        })
    }
}

private fun dismissRatePickerHint(fragment: SessionFragment){
    fragment.dismissNotification(RATE_PICKER_HINT_NOTIFICATION_TAG)
}

/**
 * alphaBy(1f) starts only on views whose alpha is exactly 0, so each fade ends at 1, and a view
 * that is already visible is not animated again.
 */
private fun animateViewsIn(fragment: SessionFragment, scene: Scene) {
    scene.sceneRoot.findViewById<TextView>(R.id.value_top)?.let {
        if (it.alpha == 0f) {
            it.animate()
                .setDuration(1000)
                .alphaBy(1f)
                .setInterpolator(FastOutSlowInInterpolator())
                .start()
        }
    }

    scene.sceneRoot.findViewById<TextView>(R.id.fee_badge_text)?.let {
        if (it.alpha == 0f) {
            it.animate()
                .setDuration(1000)
                .alphaBy(1f)
                .setInterpolator(FastOutSlowInInterpolator())
                .start()
        }
    }

    scene.sceneRoot.findViewById<LoadingButton>(R.id.button_done)?.let {
        if (it.alpha == 0f) {
            it.animate()
                .setDuration(1000)
                .alphaBy(1f)
                .setInterpolator(FastOutSlowInInterpolator())
                .start()
        }
    }

    scene.sceneRoot.findViewById<FrameLayout>(R.id.action_panel_container)?.let {
        if (it.alpha == 0f) {
            it.animate()
                .setDuration(1000)
                .alphaBy(1f)
                .setInterpolator(FastOutSlowInInterpolator())
                .start()
        }
    }

    // Only wide scenes fade in the note cards. They are looked up on the next global layout so
    // that inflated content is present.
    if (!fragment.sceneConfig().isWide()) return
    scene.sceneRoot.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            scene.sceneRoot.findViewById<CardView>(R.id.note_card)?.let {
                if (it.alpha == 0f) {
                    it.animate()
                        .setDuration(1000)
                        .alphaBy(1f)
                        .setInterpolator(FastOutSlowInInterpolator())
                        .start()
                }
            }

            scene.sceneRoot.findViewById<CardView>(R.id.note_card_notification)?.let {
                if (it.alpha == 0f) {
                    it.animate()
                        .setDuration(1000)
                        .alphaBy(1f)
                        .setInterpolator(FastOutSlowInInterpolator())
                        .start()
                }
            }
            // Removing the listener inside its own callback makes the card fade-in run once per
            // call of animateViewsIn.
            scene.sceneRoot.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }

    })
}

/**
 * Matches minutes exactly against each fee increment. Example: 60 finds an increment of 60, while
 * 45 with only 30 and 60 defined returns null. A null state, rate or feeIncrements also returns
 * null.
 */
private fun findTotalFee(fragment: SessionFragment, minutes: Long): Float? {
    val state = fragment.viewModel.state.value
    return state?.rate
        ?.feeIncrements
        ?.find {
            minutes == it.increment
        }?.totalFees?.amount
}

/**
 * Sets the initial fee and duration before the user picks anything; returns early when the state
 * has no rate.
 */
private fun configureFeeView(fragment: SessionFragment, scene: Scene) {
    val state = fragment.viewModel.state.value
    //Set initial fee text
    val rate = state?.rate ?: return

    // A shortcuts-only rate is preset to its first shortcut's duration. When that shortcut has no
    // duration, only the done button is faded in.
    if (rate.isShortcutsOnly) {
        val shortcut = rate.shortcuts?.getOrNull(0)
        shortcut?.let {
            it.duration?.toLong()?.let { duration ->
                scene
                    .sceneRoot
                    .findViewById<ShortcutPicker>(R.id.rate_picker)
                    ?.setDuration(duration)
                setFeeText(fragment, duration, scene)
            }
        }
        val doneButton = scene.sceneRoot.findViewById<LoadingButton>(R.id.button_done)
        doneButton?.let {
            if (doneButton.alpha == 0f) {
                doneButton.animate()
                    .setDuration(1000)
                    .alphaBy(1f)
                    .setInterpolator(FastOutSlowInInterpolator())
                    .start()
            }
        }
    } else {
        val ratePicker = scene
            .sceneRoot
            .findViewById<FrameLayout>(R.id.action_panel_container)
            ?.children
            ?.firstOrNull() as? RatePickerView
        // The state is read again here; any value that is not a FlowState gives no quote.
        val quote = when (val sessionState = fragment.viewModel.state.value) {
            is SessionViewModel.FlowState -> sessionState.quote
            else -> null
        }

        if (quote != null) {
            // Example: a quote from 10:00:00 to 11:30:00 spans 5400 seconds, which is 90 minutes.
            // Integer division drops any leftover seconds.
            val deltaMinutes = (quote.endTime.toEpochSecond() - quote.startTime.toEpochSecond()) / 60
            if (ratePicker != null) {
                ratePicker.setDurationMinutes(deltaMinutes)
                return
            }
        }

        // Reached when there is no quote or no picker; with a null picker nothing happens.
        ratePicker?.setPlaceholder(true)
    }
}

/**
 * Returns without any action when the view state has no rate.
 */
private fun handleRateSelected(fragment: SessionFragment, viewState: SessionViewModel.FlowState, scene: Scene) {
    val rate = viewState.rate ?: return
    // With exactly one shortcut and no increments there is nothing to choose, so the quote is
    // requested at once and the flow moves to the create-session screen without a hint.
    if (rate.isShortcutsOnly && rate.shortcuts?.size == 1) {
        fragment.viewModel.requestQuote()
        fragment.navigator().navigateTo(SessionNavigation.Destination.CREATE_SESSION_SCREEN)
        return
    }

    setupRatePickerHint(fragment, scene)
}

private fun enterRateScene(fragment: SessionFragment, viewState: SessionViewModel.FlowState) {
    val isWide = fragment.sceneConfig().isWide()
    // The pair is the layout and the transition. Unreserved layouts are chosen when there is no
    // space.
    val (rateCardRes, transitionId) = if (isWide) {
        // Every branch uses the same transition; only the layout varies with width and the
        // presence of a space.
        when (viewState.space) {
            null -> (R.layout.scene_view_rate_card_new_unreserved_with_fragment to R.transition.rate_card)
            else -> (R.layout.scene_view_rate_card_new_with_fragment to R.transition.rate_card)
        }
    } else {
        when (viewState.space) {
            null -> (R.layout.scene_view_rate_card_unreserved to R.transition.rate_card)
            else -> (R.layout.scene_view_rate_card_basic to R.transition.rate_card)
        }
    }
    // AndroidX caches scenes per layout on the container, so re-entering reuses the same Scene for
    // that layout. The fragment must be attached to an activity for the !! to pass.
    val rateScene = Scene.getSceneForLayout(
        fragment.createSessionBinding.emptyContainer,
        rateCardRes,
        fragment.activity!!
    )
    // Because of short-circuiting, rate!! is evaluated only on narrow screens. Wide and
    // shortcuts-only scenes transition at once with no increment picker.
    if (isWide || viewState.rate!!.isShortcutsOnly) {
        transitionIntoEnterRate(fragment, rateScene, viewState, null, transitionId)
        return
    }

    // On the remaining narrow path, the transition starts from the increment picker's onClear
    // callback rather than here.
    createIncrementPicker(fragment, rateScene, viewState, transitionId)
}

private fun bindRateDetails(fragment: SessionFragment, viewState: SessionViewModel.FlowState, scene: Scene) {
    val zoneNumberText = scene.sceneRoot.findViewById<TextView>(R.id.text_view_zone_number)
    val rateText = scene.sceneRoot.findViewById<TextView>(R.id.text_view_rate)
    // A single zone hides the zone, rate, space label and info button. The remaining fields
    // are still filled in.
    if (fragment.viewModel.isSingleZone) {
        zoneNumberText?.visibility = View.GONE
        rateText?.visibility = View.GONE
        val spaceLabelText = scene.sceneRoot.findViewById<View>(R.id.text_view_space_label)
        spaceLabelText?.visibility = View.GONE
        val infoButton = scene.sceneRoot.findViewById<ImageButton>(R.id.image_button_info)
        infoButton?.visibility = View.GONE
    }

    scene.sceneRoot.findViewById<TextView>(R.id.zone_label_text)?.apply {
        text = fragment.activity?.getString(R.string.text_f_zone)
    }
    scene.sceneRoot.findViewById<TextView>(R.id.stall_label_text)?.apply {
        text = fragment.activity?.getString(R.string.text_f_stall)
    }
    // A missing zone, space or vehicle sets the matching text to null and leaves the view empty.
    zoneNumberText?.apply {
        text = viewState.zone?.number
    }
    scene.sceneRoot.findViewById<TextView>(R.id.text_view_space_number)?.apply {
        text = viewState.space?.number
    }
    scene.sceneRoot.findViewById<TextView>(R.id.text_view_vehicle_number)?.apply {
        text = viewState.vehicle?.let { it.displayName() }
    }
    rateText?.apply {
        text = fragment.formatRateText(viewState)
    }
}

private fun bindSpaceNotifications(
    fragment: SessionFragment,
    viewState: SessionViewModel.FlowState,
    scene: Scene
) {
    // True when there is no space, or when its policy is null or empty; the space button is then
    // made INVISIBLE, which keeps its layout slot.
    val hideSpaceRules = viewState.space?.spacePolicy.isNullOrEmpty()
    val localSpaceNotifications = viewState.space?.notifications
    val spaceImage = scene.sceneRoot.findViewById<ImageButton>(R.id.image_button_space)

    // Space notifications are shown only when the zone is known. The blue icon and tint are
    // applied whenever notifications exist, even without a zone.
    if (!localSpaceNotifications.isNullOrEmpty()) {
        viewState.zone?.let {
            fragment.showNotifications(
                it,
                fragment.viewModel.locationTypeName(fragment.activity as Context),
                localSpaceNotifications,
                SessionFragment.NotificationStyle.WARNING
            )
        }
        spaceImage?.setImageResource(R.drawable.ic_space_notifications_blue)
        spaceImage?.setColorFilter(ContextCompat.getColor(fragment.activity as Context, R.color.bright_blue_five))
    }
    spaceImage?.visibility = if (hideSpaceRules) View.INVISIBLE else View.VISIBLE
}

private fun setupRatePickerHint(fragment: SessionFragment, scene: Scene) {
    // Uses the fragment as the lifecycle owner, so hint updates stop when it is destroyed.
    fragment.viewModel.hintLiveData().observe(fragment,
        Observer {
            fragment.showHintIfNeeded(it)
        }
    )

    // Tapping done in this scene requests the quote and clears the hint, as setupRatePicker does
    // for the scene that was current when it ran.
    fragment.disposables addDisposable scene.sceneRoot.findViewById<LoadingButton>(R.id.button_done)
        ?.button
        ?.clicks()
        ?.subscribe {
            fragment.viewModel.requestQuote()
            dismissRatePickerHint(fragment)
        }
}

/**
 * A null hint value is ignored. Otherwise the view model decides from that value and the screen
 * width.
 */
private fun SessionFragment.showHintIfNeeded(it: Long?) {
    if (it == null) {
        return
    }
    if (viewModel.shouldShowHint(it, sceneConfig().isWide())) {
        showRatePickerHint(this)
    }
}

private fun attachIncrementPicker(
    fragment: SessionFragment,
    ratePicker: RatePickerView?,
    scene: Scene,
) {
    // Sets the initial fee or placeholder from the current state before the picker view is added
    // to the container.
    configureFeeView(fragment, scene)

    if (ratePicker != null) {
        scene.sceneRoot.findViewById<FrameLayout>(R.id.action_panel_container)
            ?.addView(ratePicker)
        // Replaces the creation-time listener, whose onClear starts the scene transition, with the
        // listener that updates fees and pills.
        ratePicker.setListener(null)
        setupIncrementPicker(fragment, ratePicker, scene)
    }
}

private fun showRatePickerFragment(
    fragment: SessionFragment,
    viewState: SessionViewModel.FlowState,
    scene: Scene,
) {
    val rate = viewState.rate!!
    // A rate without increments gets no fragment picker; the !! above requires the rate itself.
    val increments = rate.increments ?: return

    // Only the increment minutes are passed on. Example: rates of 30, 60 and 120 minutes become
    // [30, 60, 120].
    val rateItems = increments.rates
        .map { it.increment }
        .toLongArray()

    // Shortcuts whose source the web token excludes are dropped. With no token, nothing is
    // excluded.
    val excludedWebtokenSourceNames =
        viewState.webToken?.excludedSourceNames() ?: emptyList()

    val newShortcuts = rate.shortcuts
        ?.filter { !excludedWebtokenSourceNames.contains(it.source) }

    val ratePickerNew = RatePickerV3Fragment.newInstance(
        rateItems,
        newShortcuts as? ArrayList<Rate.Shortcut>,
        viewState.zone!!.settings.isCommercial,
        true
    )

    (fragment.activity as? AppCompatActivity)
        ?.supportFragmentManager?.let { fragmentManager ->
            scene.sceneRoot.findViewById<ViewGroup>(R.id.rate_picker_container)?.let { container ->
                val transaction = fragmentManager.beginTransaction()
                // Replacing, rather than adding, leaves one picker fragment under this tag in the
                // container when the scene is entered again.
                transaction.replace(container.id, ratePickerNew, "RATE_PICKER_V3_FRAGMENT")
                transaction.commit()
            }
        }

    // A null duration is ignored. A duration not found among the increments updates nothing, apart
    // from dismissing the hint.
    ratePickerNew.selectedDuration.observe(fragment) {
        if (it == null) return@observe
        dismissRatePickerHint(fragment)
        rate.increments!!.rates.find { rate ->
            rate.increment == it
        }?.let { item ->
            setFeeText(fragment, item.increment, scene)
            // The fee shown is the increment's parking fee, with feeExists false. This differs
            // from the narrow path, which looks up feeIncrements first.
            fragment.showFee(
                item.fees.parkingFee,
                scene,
                feeExists = false
            )
        }
    }
}

private fun createIncrementPicker(
    fragment: SessionFragment,
    scene: Scene,
    viewState: SessionViewModel.FlowState,
    transitionId: Int,
) {
    // Returns without creating a picker when the fragment has no activity; in that case no
    // transition starts from this path.
    val context = fragment.activity ?: return
    val ratePicker = RatePickerView(context).apply {
        // Only onClear does anything here; it starts the transition and hands over this picker,
        // which attachIncrementPicker then adds to the scene.
        setLogLevel(LogLevel.VERBOSE)
        setListener(object : RatePickerView.Listener {
            override fun onSelectionComplete(increment: Increment) {
            }

            override fun onShortcutSelected(shortcut: PickerItem.Shortcut) {
            }

            override fun onIncrementSelected(increment: Increment) {

            }

            override fun onMinimumIncrementSelected(increment: Increment) {
            }

            override fun onClear() {
                transitionIntoEnterRate(fragment, scene, viewState, this@apply, transitionId)
            }
        })

        // convert may throw. The failure is logged with the zone number and reported to the user,
        // and the picker is left without a rate state.
        try {
            val rateState = viewState.rate!!.convert()
            setRateState(RateState(rateState, null))
        } catch (e: Exception) {
            Logger.e(
                e,
                RatePickerView::class.java.simpleName,
                "Unable to parse rate for zone %s",
                fragment.viewModel.state.value!!.zone?.number
            )
            fragment.showMessage(R.string.message_unable_to_load_rate)
        }
    }
}

private fun updateShortcutPicker(
    fragment: SessionFragment,
    viewState: SessionViewModel.FlowState,
    scene: Scene,
) {
    // A rate that is missing or lacks valid rates is logged and reported, and the pickers are left
    // as inflated.
    val rate = viewState.rate
    if (rate?.hasValidRates == true) {
        val shortcutPicker = scene.sceneRoot.findViewById<ShortcutPicker>(R.id.rate_picker)
        // The pill picker is hidden only when the rate is neither shortcuts-only nor has any
        // shortcuts.
        if (!rate.isShortcutsOnly && !rate.hasShortcuts) {
            shortcutPicker?.visibility = View.GONE
        } else {
            val shortcuts = viewState.rate!!.shortcuts ?: emptyList()
            val excludedWebtokenSourceNames =
                viewState.webToken?.excludedSourceNames() ?: emptyList()
            shortcutPicker?.apply {
                // The same web token source filter as the wide picker is applied before the pills
                // are set.
                val newShortcuts = shortcuts.filter { !excludedWebtokenSourceNames.contains(it.source) }
                setShortcuts(newShortcuts, viewState.zone!!.settings.isCommercial)
            }
            shortcutPicker?.visibility = View.VISIBLE
            scene.sceneRoot.findViewById<FrameLayout>(R.id.action_panel_container)?.visibility =
                View.GONE
        }

        // Example: a rate with both shortcuts and increments has its action panel hidden above and
        // shown again here, so both pickers appear. A shortcuts-only rate keeps the panel hidden.
        if (!rate.isShortcutsOnly) {
            scene
                .sceneRoot
                .findViewById<FrameLayout>(R.id.action_panel_container)
                ?.visibility = View.VISIBLE
        } else {
            // A shortcuts-only rate is preset to its first shortcut. Its fee is shown even when
            // that shortcut has no duration, in which case the duration and fee text are left
            // unchanged.
            rate.shortcuts?.firstOrNull()?.let { shortcut ->
                shortcut.duration?.toLong()?.let { durationMinutes ->
                    shortcutPicker?.setDuration(durationMinutes)
                    setFeeText(fragment, durationMinutes, scene)
                }
                fragment.showFee(shortcut.parkingFee, scene)
            }
        }
    } else {
        Logger.d(Throwable("Rate for zone: ${fragment.viewModel.state.value!!.zone?.number} is not valid"))
        fragment.showMessage(R.string.message_unable_to_load_rate)
    }
}
