/*
 * Shows a screen for entering a phone number with its country and setting the SMS receipt and
 * reminder switches. onCreate gives the injected SmsPreferencesViewModel the session id from the
 * arguments, and observes the activity-scoped CountryViewModel for country changes. onViewCreated
 * wires the views first and then observes the view model's state, whose cases fill the fields,
 * toggle the progress bar or close the screen. Confirm resolves the number through
 * PhoneNumberEditText callbacks and submits a PhoneSubmission. Cancel, onPause and ExitScreen each
 * remove the fragment tagged "SMS_PREFERENCES_FRAGMENT". The binding exists only between
 * onCreateView and onDestroyView, and most helpers force-unwrap it.
 */
package account.sms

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
import androidx.lifecycle.ViewModelProvider
import app.session.ui.addDisposable
import app.session.ui.clicksThrottled
import app.session.ui.requestFocusAndShowKeyboard
import io.parking.core.databinding.ViewSmsPreferencesBinding
import base.BaseFragment
import country.CountrySelectionFragment
import country.CountryViewModel
import app.utils.IsoImageUtils
import io.parking.core.R
import io.parking.core.data.user.UserType
import io.parking.core.ui.widgets.PhoneNumberEditText
import extensions.disableFocus
import javax.inject.Inject

class SmsSettingsFragment : BaseFragment() {

    /**
     * Must be injected before onCreate, which calls setSessionId and restoreSavedState on it
     * straight away.
     */
    @Inject lateinit var viewModel: SmsPreferencesViewModel

    /**
     * Kept as one instance so stopObservingState can remove exactly the observer that observeState
     * added.
     */
    private val stateObserver = createStateObserver()
    /**
     * Each emitted country goes through setCountry, so a null or empty value falls back to the
     * view model's default ISO.
     */
    private val countryObserver = Observer<String> { country ->
        setCountry(country)
    }

    /**
     * Non-null from onCreateView until onDestroyView; helpers using binding!! throw outside that
     * window.
     */
    private var binding: ViewSmsPreferencesBinding? = null
    private var countryViewModel: CountryViewModel? = null
    private var savedState: SavedPhoneState? = null


    override fun getScreenName(): String {
        return screenName
    }

    private var screenName = "account_SMS_settings"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // Bundle.getLong yields 0 when the key is absent, so a missing id still reaches
            // setSessionId as 0.
            val sessionId = it.getLong(KEY_SESSION_ID)
            viewModel.setSessionId(sessionId);
        }

        viewModel.restoreSavedState(savedState)

        this.activity?.let {
            // Scoped to the activity, so this CountryViewModel instance is shared with other
            // fragments of the same activity; the outer elvis throws if the fragment has no
            // activity.
            ViewModelProvider(it).get(CountryViewModel::class.java)?.let {
                countryViewModel ->
                this.countryViewModel = countryViewModel
                countryViewModel.country.observe(this, countryObserver)

            } ?: throw Exception("Invalid Activity")

        } ?: throw Exception("Invalid Activity")

    }

    private fun createStateObserver(): Observer<SmsPreferencesState> {
        // Maps each state to one UI action: both LoadingStateModel and ShowProgress show the bar,
        // and ErrorStateModel shows the connection error snackbar. Any case not listed is ignored.
        return Observer<SmsPreferencesState> { state ->
            when (state) {
                is SavedPhoneStateModel -> onDataStateShown(state)
                is RestoredPhoneStateModel -> onRestoredStateShown(state)
                is LoadingStateModel -> showProgress()
                is ErrorStateModel -> showSnackbar(R.string.ui_connection_error)
                is ShowProgress -> showProgress()
                is HideProgress -> hideProgress()
                is ExitScreen -> removeSmsPreferencesFragment()
            }
        }
    }


    /**
     * Stores the shown ISO and the typed number under KEY_COUNTRY_ISO and KEY_PHONE. Without a live
     * view (binding is null after onDestroyView) there is nothing to store.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        binding?.let {
            var iso = it.phoneNumberEditText.iso
            var phone = it.phoneNumberEditText.text.toString()
            outState.putString("KEY_COUNTRY_ISO", iso)
            outState.putString("KEY_PHONE", phone)
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager attaches the returned root itself.
        binding = ViewSmsPreferencesBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Views are wired before observing, so the default country and listeners are set when
        // LiveData delivers its current state, which may then overwrite the country and phone.
        setupViews(binding!!)
        observeState()
        binding!!.phoneNumberEditText.requestFocusAndShowKeyboard()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view tree; any state or country callback that still reaches a binding!!
        // helper after this would throw.
        binding = null
    }

    override fun onPause() {
        super.onPause()
        // On leaving, removes the fragment tagged "SMS_PREFERENCES_FRAGMENT" if it exists and
        // stops observing state.
        removeSmsPreferencesFragment()
    }

    /**
     * The default country is shown first, so a saved or restored state arriving later can replace
     * it.
     */
    private fun setupViews(binding: ViewSmsPreferencesBinding) {
        applyDefaultCountry()
        unbindCountryClick(binding)
        bindCountrySelector(binding)
        bindInputs(binding)
        bindCancelButton(binding.btnCancel)
        bindSwitches()
    }

    private fun bindInputs(binding: ViewSmsPreferencesBinding) {
        val editTextPhone = binding.phoneNumberEditText
        val clearButton = binding.clearButton
        bindPhoneField(editTextPhone)
        bindClearButton(clearButton, editTextPhone)
        val confirmButton = binding.btnConfirm
        val swReceipts = binding.swReceipts
        val swReminders = binding.swReminders
        // The switches themselves are passed, so their checked values are read when the number
        // resolves, not when the button is bound.
        bindConfirmButton(confirmButton, binding.phoneNumberEditText,swReceipts,swReminders)
    }

    /**
     * Logs one analytics event per toggle. Because a CompoundButton listener also fires on
     * programmatic changes, onDataStateShown setting a different value logs too.
     */
    private fun bindSwitches() {
        binding!!.swReceipts.setOnCheckedChangeListener(
                { _, isChecked ->
                    if(isChecked)
                        analytics.logEvent("account_SMS_receipts_on")
                    else
                        analytics.logEvent("account_SMS_receipts_off")
                }
        )
        binding!!.swReminders.setOnCheckedChangeListener(
                { _, isChecked ->
                    if(isChecked)
                        analytics.logEvent("account_SMS_reminders_on")
                    else
                        analytics.logEvent("account_SMS_reminders_off")
                }
        )
    }

    private fun applyDefaultCountry() {
        showCountry(viewModel.currentCountryIso())
    }

    private fun unbindCountryClick(binding: ViewSmsPreferencesBinding) {
        // Country picking is driven by clicks on selectCountryLayout instead (see
        // bindCountrySelector).
        binding.countryButton.setOnClickListener(null)
    }





    /**
     * Like onDataStateShown, but leaves both switches as they are. A PHONE user gets the fields
     * locked before the values are filled in.
     */
    private fun onRestoredStateShown(state: RestoredPhoneStateModel) {
        if (state.userType == UserType.PHONE) {
            disableEditing()
        }
        setCountry(state.country)
        setPhoneText(state.phone)
    }

    private fun onDataStateShown(state: SavedPhoneStateModel) {
        if (state.userType == UserType.PHONE) {
            disableEditing()
        }
        setCountry(state.country)
        setPhoneText(state.phone)
        // Both switches take the saved preferences; each change here triggers the analytics
        // listeners from bindSwitches.
        binding!!.swReceipts.isChecked =  state.receiptsEnabled
        binding!!.swReminders.isChecked =  state.remindersEnabled
    }

    private fun showProgress() {
        binding!!.progressBar.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        // INVISIBLE keeps the bar's layout space, so nothing around it shifts.
        binding!!.progressBar.visibility = View.INVISIBLE
    }

    /**
     * Sets a white background on the phone container and is used while the field is empty; without
     * an activity it does nothing.
     */
    private fun clearCountryBackground() {
        this.activity?.let {
            binding!!.phoneContainer.setBackgroundColor(ContextCompat.getColor(it, R.color.white))
        }
    }

    /**
     * Sets a transparent background and is used once the field holds non-blank text.
     */
    private fun resetCountryBackground() {
        this.activity?.let {
            binding!!.phoneContainer.setBackgroundColor(Color.TRANSPARENT)
        }
    }


    private fun observeState() {
        // Tied to viewLifecycleOwner, so the observation ends with the view and a recreated view
        // does not stack a second active observer.
        viewModel.stateLiveData().observe(viewLifecycleOwner, stateObserver)
    }

    private fun bindClearButton(clearButton: ImageView, editTextPhone: PhoneNumberEditText) {
       // Clearing the text fires onTextChanged with an empty sequence, which switches the
       // container to white.
       clearButton.setOnClickListener({ editTextPhone.getText()?.clear() })
    }

    private fun bindConfirmButton(button: View, editTextPhone: PhoneNumberEditText,swReceipts: SwitchCompat,swReminders: SwitchCompat) {
        button.setOnClickListener({ onPhoneWithCodeSubmitted(editTextPhone,swReceipts,swReminders) })
    }




    private fun hideClearButton() {
        binding!!.clearButton.setOnClickListener(null)
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        binding!!.clearButton.visibility = View.INVISIBLE
    }

    private fun bindCountrySelector(binding: ViewSmsPreferencesBinding) {
        // Clicks are throttled, and the subscription is kept in disposables so its lifetime
        // follows theirs.
        disposables.addDisposable(binding.selectCountryLayout.clicksThrottled().subscribe(
                {
                    this.activity?.let {
                        val fm = it.supportFragmentManager ?: return@subscribe
                        // The picker opens on the ISO the field currently shows.
                        val countrySelectionFragment = CountrySelectionFragment.newInstance(binding.phoneNumberEditText.iso)
                        val fragmentTransaction = fm.beginTransaction()
                        // add, not replace, puts the picker over this screen inside
                        // navigation_container, tagged "COUNTRY_SELECTED_FRAGMENT".
                        fragmentTransaction.add(
                                R.id.navigation_container,
                                countrySelectionFragment,
                                "COUNTRY_SELECTED_FRAGMENT"
                        )
                        // Putting it on the back stack lets Back pop the picker and return here.
                        fragmentTransaction.addToBackStack(null)
                        fragmentTransaction.commit()
                    }
                }))
    }

    private fun bindCancelButton(view: View) {
        disposables.addDisposable(view.clicksThrottled().subscribe(
                {
                    removeSmsPreferencesFragment()
                }
        ))
    }

    private fun removeSmsPreferencesFragment() {
        val fm = activity?.supportFragmentManager
        // Looked up by tag in the activity's fragment manager; if no fragment has that tag,
        // nothing is removed and observation continues.
        val smsPreferenceFragment = activity?.supportFragmentManager?.findFragmentByTag("SMS_PREFERENCES_FRAGMENT")
        smsPreferenceFragment?.let {
            fm?.beginTransaction()?.let {ft ->
                ft.remove(it)
                ft.commit()
                // Observation stops right after the removal is committed, so later states no
                // longer reach this fragment's views.
                stopObservingState()
            }
        }
    }

    private fun showCountry(country: String) {
        binding!!.phoneNumberEditText.setIso(country)
        val buttonImage = binding!!.countryButtonImage
        // The cast throws if the fragment is detached, since activity is then null.
        buttonImage.setImageDrawable(IsoImageUtils.loadIcon(activity as Context, country))
    }

    private fun bindPhoneField(editTextPhone: PhoneNumberEditText) {
        editTextPhone.addTextChangedListener(
                object: TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        // empty
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                        // empty
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // Null or blank text gives the white background; any other text gives the
                        // transparent one. For example, "   " counts as blank, while "5" does not.
                        when (s) {
                            null -> clearCountryBackground()
                            else -> if (s.isBlank()) clearCountryBackground() else resetCountryBackground()
                        }
                    }
                }
        )
        // Focusing or tapping the phone field shows the keyboard again.
        editTextPhone.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus)
                editTextPhone.requestFocusAndShowKeyboard()
        }
        editTextPhone.setOnClickListener {
            editTextPhone.requestFocusAndShowKeyboard()
        }
    }

    /**
     * Reads the number with its country code, then the national number,
     * and submits both together with the switch states.
     */
    private fun onPhoneWithCodeSubmitted(editTextPhone: PhoneNumberEditText,swReceipts: SwitchCompat,swReminders: SwitchCompat) {

      // Nested callbacks: the national-number listener is registered only when the code is
      // resolved, and the submission is built only when both have resolved. Each confirm click
      // registers a fresh pair.
      editTextPhone.setOnPhoneCodeResolved({ phoneWithCode ->
            editTextPhone.setOnPhoneNationalResolved({ phoneNational ->
            var phoneSaveRequest = PhoneSubmission( phoneNational,
                    editTextPhone.prePreFix + phoneWithCode,
                    swReceipts.isChecked,swReminders.isChecked
            )
                // The switch states are read at this moment, inside the callback, not at click
                // time.
                viewModel.submitPhone(phoneSaveRequest )
            })
        })
    }

    // Locks the country and phone fields so the saved number can't be edited.
    private fun disableEditing() {
        // Returns without changes when the fragment has no view. That view is the root captured by
        // the focus listeners below.
        val view = view ?: return
        TextViewCompat.setTextAppearance(
                binding!!.phoneNumberEditText,
                R.style.TextAppearance_AppCompat_Body1
        )
        val countryImage = binding!!.countryButtonImage
        countryImage.disableFocus()
        // The int focusable property and NOT_FOCUSABLE exist only from API 26; older versions fall
        // back to disabling focusable-in-touch-mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            binding!!.countryPrefixField!!.focusable = View.NOT_FOCUSABLE
            binding!!.selectCountryLayout!!.focusable = View.NOT_FOCUSABLE
        } else {
            countryImage.isFocusableInTouchMode = false
            binding!!.phoneNumberEditText.isFocusableInTouchMode = false
        }
        // Any focus change on these three views clears whatever holds focus inside the fragment's
        // root, so they cannot keep focus.
        binding!!.countryPrefixField.onFocusChangeListener = View.OnFocusChangeListener { _, _ ->
            view.clearFocus()
        }
        binding!!.phoneNumberEditText.onFocusChangeListener = View.OnFocusChangeListener { _, _ ->
            view.clearFocus()
        }
        countryImage.onFocusChangeListener = View.OnFocusChangeListener { _, _ ->
            view.clearFocus()
        }
        // Together with the unbound countryButton, this stops the picker from opening, although
        // the throttled click subscription stays attached.
        binding!!.selectCountryLayout.isClickable = false
        binding!!.selectCountryLayout.isFocusable = false
        hideClearButton()
        binding!!.phoneNumberEditText.isEnabled = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            binding!!.countryPrefixField!!.focusable = View.NOT_FOCUSABLE
        } else {
            binding!!.countryPrefixField!!.isFocusableInTouchMode = false
        }
        // The empty hint leaves no placeholder once the field is disabled.
        binding!!.phoneNumberEditText.setCustomHint("")
    }

    private fun stopObservingState() {
        // Works only because stateObserver is the same instance that observeState registered.
        viewModel.stateLiveData().removeObserver(stateObserver)
    }

    private fun setCountry(country: String?) {
        // Example: null or "" shows viewModel.currentCountryIso(), while any other string is shown
        // as given.
        if (country == null || country.isEmpty())
            applyDefaultCountry()
        else
            showCountry(country)
    }

    private fun setPhoneText(phone: String) {
        // An empty phone clears the existing text; any other value replaces it.
        if(phone.isEmpty()) {
            binding!!.phoneNumberEditText?.getText()?.clear()
        }
        else
            binding!!.phoneNumberEditText.setText(phone)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         */
        fun newInstance(sessionId: Long): SmsSettingsFragment {
            val fragment = SmsSettingsFragment()
            val args = Bundle()
            // onCreate reads this value back under the same key.
            args.putLong(KEY_SESSION_ID, sessionId)
            fragment.arguments = args
            return fragment
        }

        private const val KEY_SESSION_ID = "KEY_SESSION_ID"
    }
}
