/*
 * A screen for a phone number, the country the number belongs to, and two SMS switches for
 * receipts and reminders. The Bundle from Factory supplies the session id, which is given to the
 * injected SmsPreferencesViewModel once the context exists. onAttach wires the views and then
 * observes the view model's state LiveData, and each state updates the views. Confirm does not
 * submit at once: it chains two callbacks on PhoneNumberEditText, and only when the national
 * number resolves does the view model receive a PhoneSubmission. Cancel, a pause of the activity
 * and ExitScreen all close the screen.
 */
package account.sms

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.Observer
import app.session.ui.addDisposable
import app.session.ui.clicksThrottled
import app.session.ui.requestFocusAndShowKeyboard
import base.PaymentBaseController
import viewbinding.viewBinding
import app.country.CountryPickerController
import extensions.disableFocus
import app.utils.IsoImageUtils
import di.Injector
import io.parking.core.R
import io.parking.core.data.user.UserType
import io.parking.core.databinding.ViewSmsPreferencesBinding
import io.parking.core.ui.widgets.PhoneNumberEditText
import javax.inject.Inject
import navigation.MainNavigationEventHandler

/**
 * Also acts as a CountryPickerController.Listener, so a picked country comes back through
 * onCountrySelected.
 */
class SmsPreferencesController(
    args: Bundle
) : PaymentBaseController(args), CountryPickerController.Listener {

    override val screenName: String = "account_SMS_settings"

    @Inject lateinit var viewModel: SmsPreferencesViewModel
    @Inject lateinit var mainNavigationEventHandler: MainNavigationEventHandler

    /**
     * Holds the ISO and phone text restored from a saved Bundle, and stays null unless both values
     * were present; it is passed to the view model in onContextAvailable.
     */
    private var savedState: SavedPhoneState? = null
    /**
     * Built once as a field so the same instance given to observe can later be passed to
     * removeObserver, which needs that identical observer.
     */
    private val stateObserver = createStateObserver()
    private val smsPreferencesBinding by viewBinding(ViewSmsPreferencesBinding::bind)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflater.inflate(R.layout.view_sms_preferences, container, false)
    }

    /**
     * The listeners are set in initViews before observing, so any state that arrives already finds
     * the switch listeners in place.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)

        initViews()
        observeViewModel()
        smsPreferencesBinding.phoneNumberEditText.requestFocusAndShowKeyboard()

    }

    /**
     * Injection must come before the two view model calls, because viewModel is lateinit and would
     * throw if read before Injector.inject.
     */
    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        Injector.inject(this)
        // getLong returns 0 when the key is absent; the key must match the one written in
        // Factory.newInstance.
        viewModel.setSessionId(args.getLong("sessionId"))
        viewModel.restoreSavedState(savedState)
    }

    /**
     * Leaving the activity, even for a pause, closes this screen rather than keeping it.
     */
    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
        close()
    }

    /**
     * Both values are read from the live field, so the country and the typed text survive, even if
     * nothing has been submitted.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val countryIso = smsPreferencesBinding.phoneNumberEditText.iso
        val phone = smsPreferencesBinding.phoneNumberEditText.text.toString()
        outState.putString("countryIso", countryIso)
        outState.putString("phone", phone)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val countryIso = savedInstanceState.getString("countryIso")
        val phone = savedInstanceState.getString("phone")

        // If either key is missing, savedState keeps its previous value, so a partial Bundle is
        // ignored as a whole.
        if (countryIso != null && phone != null) {
            savedState = SavedPhoneState(countryIso, phone)
        }
    }

    /**
     * A null ISO does nothing and returns Unit; otherwise the view model records the choice before
     * the field and the flag are updated.
     */
    override fun onCountrySelected(countryIso: String?) = countryIso?.let { viewModel.selectCountry(it); updatePhoneCountry(it) } ?: Unit

    /**
     * Clearing the country button's listener leaves the throttled selectCountryLayout subscription
     * as the only way to open the picker.
     */
    private fun initViews() {
        smsPreferencesBinding.phoneNumberEditText.setFields(null, smsPreferencesBinding.countryPrefixField)
        refreshCountryFromViewModel()
        removeCountryClick(smsPreferencesBinding)
        setupCountryPicker(smsPreferencesBinding)
        bindViews(smsPreferencesBinding)
        bindCancelButton(smsPreferencesBinding.btnCancel)
        setupSwitchListeners()
    }

    /**
     * Maps each state class to one view action, for example ErrorStateModel always shows the
     * generic something_went_wrong text, whatever the cause.
     */
    private fun createStateObserver(): Observer<SmsPreferencesState> = Observer { state ->
        when (state) {
            is SavedPhoneStateModel -> applySavedState(state)
            is RestoredPhoneStateModel -> applyRestoredState(state)
            is ErrorStateModel -> showError(R.string.something_went_wrong_box_text)
            is LoadingStateModel -> showLoading()
            is ContentStateModel -> showContent()
            is HideProgress -> hideSpinner()
            is ExitScreen -> exitScreen()
        }
    }

    /**
     * The switches' isChecked setters fire the listeners from setupSwitchListeners when the value
     * changes, so applying a saved state can log the on or off analytics events.
     */
    private fun applySavedState(state: SavedPhoneStateModel) {
        if (state.userType == UserType.PHONE) configurePhoneFieldForPhone()
        refreshCountryFromViewModel()
        setPhoneText(state.phone)
        smsPreferencesBinding.swReceipts.isChecked = state.receiptsEnabled
        smsPreferencesBinding.swReminders.isChecked = state.remindersEnabled
    }

    private fun applyRestoredState(state: RestoredPhoneStateModel) {
        if (state.userType == UserType.PHONE) configurePhoneFieldForPhone()
        refreshCountryFromViewModel()
        setPhoneText(state.phone)
    }

    /**
     * Removing the observer after close stops any later state from reaching views of a closed
     * screen.
     */
    private fun exitScreen() {
        close()
        stopObservingViewModel()
    }

    /**
     * An empty phone clears the existing text instead of setting it, so a stale number is not left
     * in the field.
     */
    private fun setPhoneText(phone: String) {
        when {
            phone.isEmpty() -> smsPreferencesBinding.phoneNumberEditText.text?.clear()
            else -> smsPreferencesBinding.phoneNumberEditText.setText(phone)
        }
    }

    /**
     * Falls back to the view model's country for a null or empty ISO; for example, "" shows
     * whatever currentCountryIso() returns.
     */
    private fun updatePhoneCountry(country: String?) = when {
        country.isNullOrEmpty() -> refreshCountryFromViewModel()
        else -> setCountry(country)
    }

    private fun refreshCountryFromViewModel() = setCountry(viewModel.currentCountryIso())

    /**
     * Keeps the edit text's ISO and the flag image in step; both are needed, since the picker and
     * the submission read the ISO from the edit text.
     */
    private fun setCountry(countryIso: String) {
        smsPreferencesBinding.phoneNumberEditText.setIso(countryIso)
        smsPreferencesBinding.countryButtonImage.setImageDrawable(IsoImageUtils.loadIcon(activity as Context, countryIso))
    }

    private fun removeCountryClick(binding: ViewSmsPreferencesBinding) {
        binding.countryButton.setOnClickListener(null)
    }

    // Accounts registered by phone number cannot change it here, so the field and country picker are locked.
    private fun configurePhoneFieldForPhone() {
        // Returns early without a root view, since the focus listeners below clear focus on that
        // view.
        val v = view ?: return
        TextViewCompat.setTextAppearance(smsPreferencesBinding.phoneNumberEditText, R.style.TextAppearance_Body1_Hyperlink)
        smsPreferencesBinding.countryButtonImage.disableFocus()
        // From API 26 the focusable flag takes NOT_FOCUSABLE; older versions only get
        // focusableInTouchMode turned off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            smsPreferencesBinding.countryPrefixField.focusable = View.NOT_FOCUSABLE
            smsPreferencesBinding.selectCountryLayout.focusable = View.NOT_FOCUSABLE
        } else {
            smsPreferencesBinding.countryButtonImage.isFocusableInTouchMode = false
            smsPreferencesBinding.phoneNumberEditText.isFocusableInTouchMode = false
        }
        // Any focus change on these fields, gained or lost, clears focus from the root view, so
        // the locked fields cannot keep it.
        smsPreferencesBinding.countryPrefixField.setOnFocusChangeListener { _, _ -> v.clearFocus() }
        smsPreferencesBinding.phoneNumberEditText.setOnFocusChangeListener { _, _ -> v.clearFocus() }
        smsPreferencesBinding.countryButtonImage.setOnFocusChangeListener { _, _ -> v.clearFocus() }
        smsPreferencesBinding.selectCountryLayout.isClickable = false
        smsPreferencesBinding.selectCountryLayout.isFocusable = false
        hideClearButton()
        smsPreferencesBinding.phoneNumberEditText.isEnabled = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            smsPreferencesBinding.countryPrefixField.focusable = View.NOT_FOCUSABLE
        } else {
            smsPreferencesBinding.countryPrefixField.isFocusableInTouchMode = false
        }
        smsPreferencesBinding.phoneNumberEditText.setCustomHint("")
    }

    /**
     * The current ISO from the edit text goes to the picker, and the subscription is stored in
     * disposables alongside the cancel button's subscription.
     */
    private fun setupCountryPicker(binding: ViewSmsPreferencesBinding) = disposables.addDisposable(
        binding.selectCountryLayout.clicksThrottled().subscribe {
            mainNavigationEventHandler.also {
                it.showCountryPicker(router, this, binding.phoneNumberEditText.iso)
            }
        }
    )

    private fun bindViews(binding: ViewSmsPreferencesBinding) {
        val phoneNumberEditText = binding.phoneNumberEditText
        val clearButton = binding.clearButton
        val receiptsSwitch = binding.swReceipts
        val remindersSwitch = binding.swReminders
        val confirmButton = binding.btnConfirm

        setupPhoneWatcher(phoneNumberEditText)
        setupClearButton(clearButton, phoneNumberEditText)
        setupConfirmButton(confirmButton, phoneNumberEditText, receiptsSwitch, remindersSwitch)
    }

    /**
     * The watcher runs on every text change, so the highlight follows the text live, not only on
     * confirm.
     */
    private fun setupPhoneWatcher(phoneNumberEditText: PhoneNumberEditText) {
        phoneNumberEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // A blank number highlights the field.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!s.isNullOrBlank()) clearPhoneField() else highlightPhoneField()
            }
        })
        // Only gaining focus shows the keyboard; losing focus does nothing here.
        phoneNumberEditText.setOnFocusChangeListener { _, b ->
            if (b) phoneNumberEditText.requestFocusAndShowKeyboard()
        }
        phoneNumberEditText.setOnClickListener { phoneNumberEditText.requestFocusAndShowKeyboard() }
    }

    /**
     * The clicked view is passed on but is not used; only the phone text is cleared, which in turn
     * makes the watcher highlight the field.
     */
    private fun setupClearButton(clearButton: ImageView, phoneNumberEditText: PhoneNumberEditText) = clearButton.setOnClickListener {
        clearPhoneText(phoneNumberEditText, it)
    }

    private fun clearPhoneField() {
        if (activity != null) {
            // A transparent background removes the highlight.
            smsPreferencesBinding.phoneContainer.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * The activity check guards the activity!! call below, which needs a Context to resolve the
     * error colour.
     */
    private fun highlightPhoneField() {
        if (activity != null) {
            val backgroundColor = ContextCompat.getColor(activity!!, R.color.error_red)
            smsPreferencesBinding.phoneContainer.setBackgroundColor(backgroundColor)
        }
    }

    private fun clearPhoneText(editTextPhone: PhoneNumberEditText, it: View) {
        editTextPhone.text?.clear()
    }

    private fun setupConfirmButton(confirmButton: View, phoneNumberEditText: PhoneNumberEditText, receiptsSwitch: SwitchCompat, remindersSwitch: SwitchCompat) =
        confirmButton.setOnClickListener {
            submitPhone(phoneNumberEditText, receiptsSwitch, remindersSwitch)
        }

    /**
     * Only registers a callback; the switch states are read later, when the national number
     * resolves, not at the moment of the click.
     */
    private fun submitPhone(phoneNumberEditText: PhoneNumberEditText, receiptsSwitch: SwitchCompat, remindersSwitch: SwitchCompat) {
        phoneNumberEditText.setOnPhoneCodeResolved(
            PhoneCodeListener(phoneNumberEditText, receiptsSwitch, remindersSwitch, this)
        )
    }

    private fun bindCancelButton(view: View) = disposables.addDisposable(
        view.clicksThrottled().subscribe { exitScreen() }
    )

    /**
     * INVISIBLE keeps the button's space in the layout, and removing the listener stops the number
     * from being cleared.
     */
    private fun hideClearButton() {
        smsPreferencesBinding.clearButton.setOnClickListener(null)
        smsPreferencesBinding.clearButton.setVisibility(View.INVISIBLE)
    }

    /**
     * Each switch logs one event per change, on or off, and does not save the setting; the values
     * are only sent with the phone on confirm.
     */
    private fun setupSwitchListeners() {
        smsPreferencesBinding.swReceipts.setOnCheckedChangeListener { _, checked ->
            when {
                checked -> analytics.logEvent("account_SMS_receipts_on")
                else -> analytics.logEvent("account_SMS_receipts_off")
            }
        }
        smsPreferencesBinding.swReminders.setOnCheckedChangeListener { _, checked ->
            when {
                checked -> analytics.logEvent("account_SMS_reminders_on")
                else -> analytics.logEvent("account_SMS_reminders_off")
            }
        }
    }

    /**
     * Observing with this as the owner ties delivery of states to the controller's lifecycle.
     */
    private fun observeViewModel() = viewModel.stateLiveData().observe(this, stateObserver)

    private fun stopObservingViewModel() = viewModel.stateLiveData().removeObserver(stateObserver)

    private fun hideSpinner() {
        smsPreferencesBinding.progressBar.visibility = View.INVISIBLE
    }

    private fun showLoading() {
        smsPreferencesBinding.progressBar.visibility = View.VISIBLE
    }

    /**
     * Matches hideSpinner; content needs no view change beyond hiding the progress bar.
     */
    private fun showContent() {
        smsPreferencesBinding.progressBar.visibility = View.INVISIBLE
    }

    /**
     * First link of the chain: called with the phone code, it registers PhoneNationalListener on
     * the same edit text and passes the code along.
     */
    private class PhoneCodeListener(
        private val phoneNumberEditText: PhoneNumberEditText,
        private val receiptsSwitch: SwitchCompat,
        private val remindersSwitch: SwitchCompat,
        private val controller: SmsPreferencesController
    ) : (String) -> Unit {

        override fun invoke(phoneWithCode: String) = onPhoneWithCodeResolved(phoneWithCode)

        private fun onPhoneWithCodeResolved(phoneWithCode: String) {
            phoneNumberEditText.setOnPhoneNationalResolved(PhoneNationalListener(phoneNumberEditText, phoneWithCode, receiptsSwitch, remindersSwitch, controller))
        }

        /**
         * Second link: keeps the code from the first callback until the national part arrives.
         */
        class PhoneNationalListener(
            private val phoneNumberEditText: PhoneNumberEditText,
            private val phoneCode: String,
            private val receiptsSwitch: SwitchCompat,
            private val remindersSwitch: SwitchCompat,
            private val controller: SmsPreferencesController
        ) : (String) -> Unit {

            override fun invoke(phoneNational: String) = onPhoneNationalResolved(phoneNational)

            private fun onPhoneNationalResolved(phoneNational: String) {
                // The full code is prePreFix followed by the resolved code, and the switch values
                // are read at this point.
                val phoneSubmission = PhoneSubmission(
                    phoneNational,
                    phoneNumberEditText.prePreFix + phoneCode,
                    receiptsSwitch.isChecked,
                    remindersSwitch.isChecked
                )
                controller.viewModel.submitPhone(phoneSubmission)
            }
        }
    }

    companion object Factory {

        /**
         * Writes the session id under the key onContextAvailable reads, so this is the way to
         * build the controller with a valid id.
         */
        fun newInstance(sessionId: Long): SmsPreferencesController {
            val bundle = Bundle()
            bundle.putLong("sessionId", sessionId)
            return SmsPreferencesController(bundle)
        }

    }

}
