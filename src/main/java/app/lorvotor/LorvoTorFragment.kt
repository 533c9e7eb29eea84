/*
 * Shows a bottom sheet with a list of items, two auto-reload buttons, an empty-state message and
 * links to parking history, all driven by a view model shared with the host activity. onCreate
 * gets that activity-scoped view model, onCreateView inflates the binding, and onViewCreated sets
 * up the sheet behavior, the list, the click listeners and the LiveData observers that update the
 * views. Most user actions are passed back as setter calls on the shared view model. Opening
 * parking history starts an activity directly, and repeat pay shows a confirmation dialog first.
 * The binding exists only between onCreateView and onDestroyView, so every view access has to
 * happen inside that window.
 */
package app.lorvotor

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.content.res.Resources
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.newsession.NewSessionState
import app.session.ui.createQrBitmap
import app.session.ui.getColorCompat
import app.ui.binding.LorvoTorBinding
import app.util.onUnhandledState
import base.BaseFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.parking.core.data.payments.cards.CardRepository
import io.parking.core.data.payments.cards.isExpired
import io.parking.core.data.reObserve
import io.parking.core.data.session.SessionRepository
import io.parking.core.data.usersettings.UserSettingsProvider
import io.parking.core.ui.activities.controller.ControllerActivity
import javax.inject.Inject
import settings.Preferences
import util.DialogBuilder

class LorvoTorFragment : BaseFragment() {
    @Inject
    lateinit var preferences: Preferences

    @Inject
    lateinit var sessionRepository: SessionRepository

    @Inject
    lateinit var cardRepository: CardRepository

    /**
     * Read each time a button is bound, for autoReloadEnabled and evAutoReloadEnabled. These flags
     * decide whether each reload button shows its repeat-pay form or its setup form.
     */
    @Inject
    lateinit var settingsProvider: UserSettingsProvider

    @Inject
    lateinit var sharedPreferences: SharedPreferences
    /**
     * Nullable backing field for the view binding. The binding getter throws if it is read before
     * onCreateView or after onDestroyView, which is why every observer uses viewLifecycleOwner.
     */
    private var _binding: LorvoTorBinding? = null
    private val binding
        get() = _binding!!
    /**
     * Assigned in onViewCreated. collapseSheet and toggleSheet throw if they run before that.
     */
    lateinit var behavior: BottomSheetBehavior<*>
    private lateinit var lorvoTorAdapter: LorvoTorAdapter
    /**
     * Kept so that onDestroyView can detach the adapter from the list.
     */
    private lateinit var lorvoTorRV: RecyclerView
    /**
     * Scoped to the activity, so this fragment and its host read and write the same LiveData.
     */
    private lateinit var newSessionSharedViewModel: NewSessionViewModel
    /**
     * Dragging shows the divider and switches the header background. Collapsing hides the divider
     * again and restores the background. Expanding reveals lorvoTorView, which is never hidden
     * here. Settling, hidden and half-expanded states go to onUnhandledState.
     */
    private val sheetCallback: BottomSheetBehavior.BottomSheetCallback =
        object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(view: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        binding.sheetDivider.visibility = View.VISIBLE
                        setHeaderBackground(true)
                    }

                    BottomSheetBehavior.STATE_EXPANDED -> {
                        binding.lorvoTorView.visibility = View.VISIBLE
                    }

                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        binding.sheetDivider.visibility = View.INVISIBLE
                        setHeaderBackground(false)
                    }

                    else -> onUnhandledState()
                }
            }

            // Slide offsets are ignored, so only settled state changes update the views.
            override fun onSlide(view: View, v: Float) {}
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing the activity as the ViewModelProvider owner gives the shared instance; a
        // detached fragment throws here instead.
        newSessionSharedViewModel = ViewModelProvider(
            activity ?: throw Exception("Invalid Activity")
        )[NewSessionViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        _binding = LorvoTorBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The arguments flag controls whether the toggle is shown, and it also controls the group
        // background colour.
        if (isLorvoTorEnabled()) {
            binding.lorvoTorToggle.visibility = View.VISIBLE
            binding.lorvoTorGroup.setBackgroundColor(
                ContextCompat.getColor(
                    activity as Context,
                    R.color.edittext_background
                )
            )
        } else {
            binding.lorvoTorToggle.visibility = View.GONE
        }
        behavior = BottomSheetBehavior.from(binding.bottomSheet)
        // The peek height is 5% of the whole device screen height taken from system display
        // metrics, not from the window. For example, 2400 px gives a peek height of 120 px.
        behavior.setPeekHeight((Resources.getSystem().displayMetrics.heightPixels * .05).toInt())
        behavior.addBottomSheetCallback(sheetCallback)
        // Must run before the lorvoTorItems observer below, because that observer uses
        // lorvoTorAdapter.
        lorvoTorRV = setupLorvoTorList()

        // The button property is nullable, so when it is absent no listener is set.
        binding.reloadRepeatEvPay.button?.setOnClickListener { newSessionSharedViewModel.setShowAll(true) }
        binding.parkingHistory.setOnClickListener { openParkingHistory() }
        binding.buttonHistory.setOnClickListener { openParkingHistory() }
        binding.buttonNewSession.setOnClickListener { newSessionSharedViewModel.setNewSessionRequested(true) }
        binding.toggleButton.setOnClickListener { toggleSheet() }

        // Each emission replaces the whole list, and notifyDataSetChanged redraws every row.
        newSessionSharedViewModel.lorvoTorItems.observe(viewLifecycleOwner) { items ->
            lorvoTorAdapter.setItems(items)
            lorvoTorAdapter.notifyDataSetChanged()
        }

        // The empty message is rebuilt on every true emission, so it follows the current
        // resources.
        newSessionSharedViewModel.showEmptyState.observe(viewLifecycleOwner) { empty ->
            if (empty) {
                binding.sheet.visibility = View.GONE
                binding.emptyState.visibility = View.VISIBLE
                binding.textNoResults.text = buildEmptyMessage()
            } else {
                binding.emptyState.visibility = View.GONE
                binding.sheet.visibility = View.VISIBLE
            }
        }

        // Only true triggers a collapse; false emissions are ignored.
        newSessionSharedViewModel.collapseSheetRequests.observe(viewLifecycleOwner) { request ->
            if (request) {
                collapseSheet()
            }
        }

        newSessionSharedViewModel.loading.observe(viewLifecycleOwner) { isLoading ->
            binding.reloadRepeatEvPay.setLoading(isLoading)
        }

        // Every state emission rebinds both reload buttons from scratch.
        newSessionSharedViewModel.sessionState.reObserve(viewLifecycleOwner) { state ->
            bindReloadButton(state)
            bindEvReloadButton(state)
        }
    }

    /**
     * needEvReload is true when any wallet has a null or expired reload. It is false when wallets
     * is null or empty. For example, wallets [expired, valid] gives true, and [valid] gives false.
     */
    private fun bindEvReloadButton(state: NewSessionState) {
        val isVisible = state.evReloadVisible == true
        val isAllowed = state.autoReloadAllowed == true
        val needEvReload =
            state.wallets?.any { it.reload?.isExpired() ?: true } ?: false
        // The red accent is applied to the stroke and the text even when the button ends up
        // hidden.
        val accentColor = ColorStateList.valueOf(resources.getColorCompat(R.color.main_red))

        binding.evAutoReload.buttonWithIconView.visibility =
            if (isVisible) View.VISIBLE else View.GONE

        binding.evAutoReload.buttonWithIconView.setStrokeColor(accentColor)
        binding.evAutoReload.autoReloadTextView.setTextColor(accentColor)

        // When the button is hidden, its icon, text and listener keep whatever the previous bind
        // set.
        if (isVisible) {
            val evEnabled = settingsProvider.evAutoReloadEnabled
            // The repeat-pay form needs both server permission and the local setting. With the
            // setting on but permission off, the setup form still shows the end icon when a reload
            // is needed.
            if (isAllowed && evEnabled) {
                /* -------- REPEAT PAY -------- */
                with(binding.evAutoReload) {
                    setupIcon.setImageResource(R.drawable.reload)
                    setupIcon.imageTintList = accentColor
                    autoReloadTextView.text = resources.getString(R.string.autoreload_title)

                    // The listener captures needEvReload from this bind, and the next state
                    // emission replaces it.
                    buttonWithIconView.setOnClickListener {
                        onEvReloadClick(needEvReload)
                    }
                    endIcon.visibility =
                        if (needEvReload) View.VISIBLE else View.GONE
                }

            } else {
                /* -------- SETUP -------- */
                with(binding.evAutoReload) {
                    setupIcon.setImageResource(R.drawable.credit_card)
                    setupIcon.imageTintList = null
                    autoReloadTextView.text = resources.getString(R.string.autoreload_setup)
                    endIcon.visibility =
                        if (needEvReload && evEnabled) View.VISIBLE else View.GONE

                    buttonWithIconView.setOnClickListener {
                        onEvReloadSetupClick()
                    }
                }
            }
        }
    }

    private fun onEvReloadSetupClick() {
        newSessionSharedViewModel.setEvAutoReloadEnabled(true)
    }

    /**
     * When a reload is needed, the click turns EV auto reload off; otherwise it requests an EV
     * auto reload.
     */
    private fun onEvReloadClick(needEvReload: Boolean?) {
        if (needEvReload == true) {
            newSessionSharedViewModel.setEvAutoReloadEnabled(false)
        } else {
            newSessionSharedViewModel.setEvAutoReloadRequested(true)
        }
    }

    /**
     * Unlike the EV button, needReload stays null when wallets is null. Every check compares it
     * with true, so null behaves like false.
     */
    private fun bindReloadButton(state: NewSessionState) {
        val isVisible = state.reloadVisible == true
        val isAllowed = state.autoReloadAllowed == true
        val token = state.gatedToken
        val needReload = state.wallets?.any { it.reload?.isExpired() ?: true }

        binding.autoReload.buttonWithIconView.visibility =
            if (isVisible) View.VISIBLE else View.GONE

        if (isVisible) {
            val autoReloadEnabled = settingsProvider.autoReloadEnabled
            // The repeat-pay form also needs a gated token. For example, allowed and enabled but
            // with a null token still gives the setup form.
            if (isAllowed && autoReloadEnabled && token != null) {
                /* -------- REPEAT PAY -------- */
                with(binding.autoReload) {
                    setupIcon.visibility = View.VISIBLE
                    setupIcon.setImageResource(R.drawable.ic_refresh)
                    setupIcon.imageTintList = ColorStateList.valueOf(
                        ResourcesCompat.getColor(resources, R.color.green, null)
                    )
                    autoReloadTextView.text = resources.getString(R.string.repeat_pay_autoreload_text)

                    buttonWithIconView.setOnClickListener {
                        onReloadClick(needReload)
                    }
                    endIcon.visibility =
                        if (needReload == true) View.VISIBLE else View.GONE
                }

            } else {
                /* -------- SETUP -------- */
                with(binding.autoReload) {
                    // The two forms set setupIcon visibility in opposite ways, because the same
                    // views are reused across rebinds.
                    setupIcon.visibility = View.GONE
                    endIcon.visibility =
                        if (needReload == true && autoReloadEnabled)
                            View.VISIBLE
                        else View.GONE

                    autoReloadTextView.text = resources.getString(R.string.setup_autoreload_text)

                    buttonWithIconView.setOnClickListener {
                        onReloadSetupClick()
                    }
                }
            }
        }
    }

    private fun setupLorvoTorList(): RecyclerView {
        // The adapter receives the same enabled flag that controls the toggle in onViewCreated.
        lorvoTorAdapter = LorvoTorAdapter(
            activity as Context, isLorvoTorEnabled(), null, false
        )
        return binding.lorvoTorCarousels.apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = lorvoTorAdapter
        }
    }

    private fun onReloadSetupClick() {
        newSessionSharedViewModel.setAutoReloadEnabled(true)
    }

    /**
     * True disables auto reload. False or null opens the confirmation dialog instead.
     */
    private fun onReloadClick(needReload: Boolean?) {
        if (needReload == true) {
            newSessionSharedViewModel.setAutoReloadEnabled(false)
        } else showConfirmationDialog()
    }

    /**
     * Returns without showing anything when the current state has no user token or the fragment is
     * detached. The QR image is built from that token, and only the positive button has an action
     * here.
     */
    private fun showConfirmationDialog() {
        val userToken = newSessionSharedViewModel
            .sessionState
            .value
            ?.gatedToken
            ?.userToken ?: return
        val activity = activity ?: return

        val builder = DialogBuilder(activity)
        builder.setTitle(resources.getString(R.string.confirm_repeat_pay_title))
        builder.setContentLayout(R.layout.repeat_pay_confirm)
        builder.setIcon(R.drawable.ic_confirm)
        builder.setNegativeText(resources.getString(R.string.nope))
        builder.setPositiveText(resources.getString(R.string.im_ready))
        builder.setQrImage(userToken.createQrBitmap(view))
        builder.setPositiveAction {
            newSessionSharedViewModel.setConfirmed(true)
        }
        builder.build().show()
    }

    /**
     * True selects the closed background and false the open one; the callback sets true on
     * dragging and false on collapse.
     */
    private fun setHeaderBackground(isDragging: Boolean) {
        if (isDragging) binding.bottomSheetDragIndicator.setBackgroundResource(R.drawable.bottom_sheet_closed_background) else binding.bottomSheetDragIndicator.setBackgroundResource(
            R.drawable.bottom_sheet_background
        )
    }

    /**
     * Formats the history text around orText and then covers the first occurrence of orText with a
     * tinted history icon. For example, with text "Open OR" and orText "OR", indexOf gives 5 and
     * the span covers 5 to 7. If orText is missing, indexOf gives -1, setSpan throws, and the
     * catch returns an empty message.
     */
    private fun buildEmptyMessage(): SpannableString {
        return try {
            val orText = resources.getString(R.string.or_text)
            val parkingHistoryText =
                resources.getString(R.string.park_from_parking_history_text, orText)
            val prefix = SpannableString(parkingHistoryText)
            val historyIcon =
                ContextCompat.getDrawable(activity as AppCompatActivity, R.drawable.history)
            if (historyIcon != null) {
                historyIcon.setTint(
                    ContextCompat.getColor(
                        activity as Context,
                        R.color.edittext_hint_color
                    )
                )
                // An ImageSpan draws nothing sensible without bounds, so the icon uses its
                // intrinsic size.
                historyIcon.setBounds(
                    0,
                    0,
                    historyIcon.intrinsicWidth,
                    historyIcon.intrinsicHeight
                )
                // ALIGN_BOTTOM lines up the icon's bottom with the bottom of the text line.
                val imageSpan = ImageSpan(historyIcon, ImageSpan.ALIGN_BOTTOM)
                val startIndex = parkingHistoryText.indexOf(orText)
                prefix.setSpan(
                    imageSpan,
                    startIndex,
                    startIndex + orText.length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
            prefix
        } catch (_: Exception) {
            SpannableString("")
        }
    }

    /**
     * The controller choice travels as an extra under the literal key "CONTROLLER_KEY".
     */
    private fun openParkingHistory() {
        val intent = Intent(activity, ControllerActivity::class.java)
        intent.putExtra(
            "CONTROLLER_KEY",
            ControllerActivity.Companion.Controller.PARKING_HISTORY_CONTROLLER
        )
        startActivity(intent)
    }

    /**
     * A bundle that lacks the key gives false. This is read in both onViewCreated and
     * setupLorvoTorList.
     */
    private fun isLorvoTorEnabled(): Boolean {
        return requireArguments().getBoolean("lorvoTorEnabled")
    }

    /**
     * Only an expanded sheet is collapsed; every other state is left alone.
     */
    private fun collapseSheet() {
        if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    /**
     * Dragging, settling or any other in-between state makes a tap do nothing, so a toggle never
     * interrupts an animation.
     */
    private fun toggleSheet() {
        if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        } else if (behavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    companion object {
        /**
         * The argument key must match the one read in isLorvoTorEnabled. A fragment created
         * without these arguments throws from requireArguments.
         */
        fun newInstance(lorvoTorEnabled: Boolean): LorvoTorFragment {
            val fragment = LorvoTorFragment()
            val args = bundleOf("lorvoTorEnabled" to lorvoTorEnabled)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Detaching the adapter and clearing the binding drops the references to the destroyed views.
     * After this, any binding access throws until the next onCreateView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        lorvoTorRV.adapter = null
        _binding = null
    }
}
