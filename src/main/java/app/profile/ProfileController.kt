/*
 * Drives the profile screen, used both to edit an existing account and, when the onboarding flag
 * in the arguments is set, for first-time account setup. onAttach reads the country ISO, sets up
 * the header and subscribes the Observer fields to the view model's streams; the user stream fills
 * the form and locks whichever field identifies the account, email or phone. A save runs
 * validation in onboarding mode, then formats the phone number to E.164 on a worker thread and
 * returns to the UI thread to check the email and call updateProfile, whose result reaches
 * onProfileSaved. The onboarding flag also changes back handling, the toolbar menu, terms
 * acceptance and where a successful save navigates.
 */
package app.profile

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.Observer

import androidx.work.WorkManager

import app.snackbar.SnackbarBuilder
import app.snackbar.SnackbarMessage

import base.PaymentBaseController

import app.country.CountryPickerController

import di.Injector

import app.session.ui.addDisposable
import app.session.ui.clicksThrottled
import app.session.ui.textOrNull

import app.flags.applyFlagStyle

import navigation.MainNavigationEventHandler

import navigation.OnBoardingNavigationEventHandler

import app.terms.TermsViewModel

import viewbinding.viewBinding

import app.utils.IsoImageUtils
import app.utils.isValidEmail
import app.utils.linkify

import app.webview.WebViewController
import app.webview.withTransitions

import com.bluelinelabs.conductor.RouterTransaction
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil

import io.parking.core.R
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.payments.cards.Card
import io.parking.core.data.reObserve
import io.parking.core.data.termsconditions.TermsAndConditions
import io.parking.core.data.user.User
import io.parking.core.data.user.UserService
import io.parking.core.data.user.UserType
import io.parking.core.data.user.userType
import io.parking.core.databinding.ViewProfileBinding
import io.parking.core.ui.widgets.LoadingButton
import io.parking.core.ui.widgets.PhoneNumberEditText

import javax.inject.Inject

import kotlin.concurrent.thread

/**
 * Implements CountryPickerController.Listener so the picker opened from the country button can
 * report the chosen ISO back through onCountrySelected.
 */
class ProfileController : PaymentBaseController, CountryPickerController.Listener {

    constructor() : super()

    /**
     * newInstance creates the controller through this constructor, so the onboarding flag travels
     * in args and every later check reads it from there.
     */
    constructor(args: Bundle) : super(args)

    companion object {
        // Key for the onboarding flag; getBoolean returns false for a missing key, so a controller
        // created without it behaves as the edit-profile screen.
        private const val SETUP_PROFILE_SCREEN_DURING_ONBOARDING = "SETUP_PROFILE_SCREEN_DURING_ONBOARDING"
        // These four keys hold the text fields that onSaveInstanceState writes and
        // onRestoreInstanceState reads back.
        private const val FIRST_NAME = "FIRST_NAME"
        private const val LAST_NAME = "LAST_NAME"
        private const val PHONE_NUMBER = "PHONE_NUMBER"
        private const val EMAIL_ADDRESS = "EMAIL_ADDRESS"

        fun newInstance(isDuringOnboarding: Boolean): ProfileController {
            return ProfileController(
                Bundle().apply {
                    putBoolean(SETUP_PROFILE_SCREEN_DURING_ONBOARDING, isDuringOnboarding)
                }
            )
        }
    }

    private val binding by viewBinding(ViewProfileBinding::bind)

    /**
     * Filled by Injector.inject in injectDependencies; being lateinit, they throw if read before
     * that call.
     */
    @Inject lateinit var viewModel: ProfileViewModel
    @Inject lateinit var termsViewModel: TermsViewModel
    @Inject lateinit var mainNavigationHandler: MainNavigationEventHandler
    @Inject lateinit var onBoardingNavigationEventHandler: OnBoardingNavigationEventHandler

    /**
     * Region used for the phone field and handed to the country picker as its current selection.
     * It is reset from the view model on every attach and replaced by onCountrySelected; reading
     * it before the first onAttach throws.
     */
    private lateinit var currentCountryISO: String

    override val screenName = "profile"

    /**
     * Kept as fields so the same observer instances are passed to reObserve on each attach.
     */
    private val userObserver = Observer<User> { onUserLoaded(it) }
    private val loadingObserver = Observer<Boolean> { onLoadingChanged(it) }
    private val saveObserver = Observer<Boolean> { onProfileSaved(it) }
    private val errorObserver = Observer<ProfileViewModel.ProfileError> { onProfileError(it) }
    private val termsObserver = Observer<Resource<List<TermsAndConditions>>> { onTermsLoaded(it) }
    private val cardsObserver = Observer<Resource<List<Card>>> { onCardsLoaded(it) }

    /**
     * The log-out menu is inflated only outside onboarding; the item click listener is installed
     * in both modes.
     */
    override fun setupToolbar(toolbar: MaterialToolbar) {
        super.setupToolbar(toolbar)

        if (!args.getBoolean(SETUP_PROFILE_SCREEN_DURING_ONBOARDING)) {
            toolbar.inflateMenu(R.menu.menu_profile)

            val logOutIcon = toolbar.menu.findItem(R.id.menu_log_out).icon
            // The icon may be null, in which case no tint is applied.
            logOutIcon?.setTint(ContextCompat.getColor(activity as Context, R.color.icon_color))
        }

        toolbar.setOnMenuItemClickListener { onMenuItemSelected(it) }
    }

    override fun onAttach(view: View) {
        super.onAttach(view)

        setupToolbar(binding.toolbar, true)

        // Read on every attach, so a country picked before the view was detached is replaced by
        // the view model's value.
        currentCountryISO = viewModel.getCountryIso()

        configureHeader()

        // User, saving state and errors are observed in both modes; terms and cards only during
        // onboarding.
        viewModel.user.reObserve(this, userObserver)
        viewModel.isSaving.reObserve(this, loadingObserver)
        viewModel.errorResult.reObserve(this, errorObserver)

        // During onboarding the flag shows the default country, the terms documents are loaded and
        // accepted in onTermsLoaded, and the cards decide in onCardsLoaded whether onboarding
        // counts as complete.
        if (args.getBoolean(SETUP_PROFILE_SCREEN_DURING_ONBOARDING)) {
            binding.footer.countryButtonImage.applyFlagStyle()
            binding.footer.countryButtonImage.setImageDrawable(
                IsoImageUtils.loadIcon((activity as Context), viewModel.getDefaultCountryIso())
            )

            termsViewModel.bindView(view)
            termsViewModel.documentsResource.reObserve(this, termsObserver)
            viewModel.cards.reObserve(this, cardsObserver)
        }

        // Registers click subscriptions into disposables and attaches text, editor and key
        // listeners to the fields.
        setupInputListeners(view)

        binding.footer.numberInput.setFields(
            binding.footer.phoneNumberLabel,
            binding.footer.countryLabel
        )
    }

    /**
     * The fields are read only while a view exists, because binding needs one; the last name is
     * taken from expiry_input.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        view?.let {
            val firstName = binding.nameInput.text.toString()
            val lastName = binding.expiryInput.text.toString()
            val phoneNumber = binding.footer.numberInput.text.toString()
            val email = binding.emailInput.text.toString()
            outState.putString(FIRST_NAME, firstName)
            outState.putString(LAST_NAME, lastName)
            outState.putString(PHONE_NUMBER, phoneNumber)
            outState.putString(EMAIL_ADDRESS, email)
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * A null entry is skipped, so a missing key leaves that field as it is.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        view?.let {
            val firstName = savedInstanceState.getString(FIRST_NAME)
            firstName?.let {
                binding.nameInput.setText(firstName)
            }
            val lastName = savedInstanceState.getString(LAST_NAME)
            lastName?.let {
                binding.expiryInput.setText(lastName)
            }
            val phoneNumber = savedInstanceState.getString(PHONE_NUMBER)
            phoneNumber?.let {
                binding.footer.numberInput.setText(phoneNumber)
            }
            val emailAddress = savedInstanceState.getString(EMAIL_ADDRESS)
            emailAddress?.let {
                binding.emailInput.setText(emailAddress)
            }
        }
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflater.inflate(R.layout.view_profile, container, false)
    }

    /**
     * During onboarding, back logs the user out and returns true, so the router does not just pop
     * this screen.
     */
    override fun handleBack(): Boolean {
        if (args.getBoolean(SETUP_PROFILE_SCREEN_DURING_ONBOARDING)) {
            logOut()
            return true
        }
        return super.handleBack()
    }

    override fun injectDependencies() {
        super.injectDependencies()
        // Runs after the base injection, filling the @Inject fields of this controller.
        Injector.inject(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        hideKeyboard()
    }

    /**
     * In onboarding mode the title and submit label change, the save info and remove-account
     * button are hidden and the required-info texts are shown.
     */
    private fun configureHeader() {
        if (!args.getBoolean(SETUP_PROFILE_SCREEN_DURING_ONBOARDING)) {
            binding.titleText.text = activity?.getString(R.string.R_user_profile_header)
        } else {
            binding.titleText.text = activity?.getString(R.string.R_account_setup_header)
            binding.saveInfo.isGone = true
            binding.removeAccountButton.isGone = true
            binding.profileInfoRequiredText.isVisible = true
            binding.profileInfoText.isVisible = true
            binding.removeAccountButton.isGone = true
            binding.submitButton.getButton()?.setText(R.string.R_account_setup_button)
        }
    }

    /**
     * Button subscriptions go into disposables; if the submit button's getButton returns null, the
     * chain yields null and no save click is subscribed.
     */
    private fun setupInputListeners(view: View) {
        disposables.addDisposable(binding.submitButton.getButton()?.clicksThrottled()?.subscribe { saveProfile() })

        disposables.addDisposable(binding.removeAccountButton.clicksThrottled().subscribe { showDeleteConfirmation() })

        disposables.addDisposable(binding.footer.selectCountryButton.clicksThrottled().subscribe {
            mainNavigationHandler.showCountryPicker(router, this, currentCountryISO)
        })

        // Any edit to the phone number clears its error, so an earlier validation message does not
        // stay while the user types.
        binding.footer.numberInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                clearPhoneFieldError()
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // The Done action on the keyboard saves the profile; returning true consumes it so the
        // keyboard does not also handle it.
        val editListener = object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveProfile()
                    return true
                }
                return false
            }
        }

        val keyListener = object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                // Only the key release is matched, so one Enter press triggers a single save
                // rather than one on down and one on up.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                    saveProfile()
                    return true
                }
                return false
            }
        }

        binding.emailInput.setOnEditorActionListener(editListener)
        binding.emailInput.setOnKeyListener(keyListener)
        binding.footer.numberInput.setOnEditorActionListener(editListener)
        binding.footer.numberInput.setOnKeyListener(keyListener)

        // Turns the link phrase inside profileInfoText into a clickable span; LinkMovementMethod
        // is needed for the span to receive taps.
        if (args.getBoolean(SETUP_PROFILE_SCREEN_DURING_ONBOARDING)) {
            binding.profileInfoText.movementMethod = LinkMovementMethod.getInstance()
            val text = binding.profileInfoText.text.toString()
            // If resources is null the link text is empty.
            val linkText = resources?.getString(R.string.R_during_setup_profile_info_link) ?: ""
            binding.profileInfoText.text = linkify(text, linkText) {
                // The Privacy Policy is matched by its exact type string; if the documents have
                // not loaded or none matches, find returns null and the privacy.html page is shown
                // through showWebPage instead.
                val terms = termsViewModel.documents.find { it.type == "Privacy Policy" }
                val content = terms?.content
                if (content != null && content.isNotEmpty()) {
                    val controller = WebViewController.newInstance(content)
                    router.pushController(RouterTransaction.with(controller).withTransitions())
                } else {
                    mainNavigationHandler.showWebPage(router, "privacy.html")
                }
            }
        }
    }

    /**
     * A null ISO is ignored; otherwise the flag, the stored ISO and the phone field's region
     * change together, so the next picker opens on the chosen country.
     */
    override fun onCountrySelected(iso: String?) {
        iso?.let { countryIso ->
            currentCountryISO = countryIso
            binding.footer.countryButtonImage.setImageDrawable(IsoImageUtils.loadIcon((activity as Context), countryIso))
            binding.footer.numberInput.setIso(countryIso)
        }
    }

    private fun clearPhoneFieldError() {
        binding.footer.numberLayout.error = null
    }

    /**
     * Returns early for a null user or a null user type; otherwise locks the identity field for
     * the user type, then sets names, email and the ID and version labels.
     */
    private fun onUserLoaded(user: User?) {
        if (user == null) return
        val userType = user.userType ?: return

        view?.let { v ->
            if (args.isEmpty || args.getBoolean(SETUP_PROFILE_SCREEN_DURING_ONBOARDING)) {
                // A PHONE user gets a locked phone field and an EMAIL user a locked email field;
                // any other type locks neither.
                when (userType) {
                    UserType.PHONE -> bindPhoneUser(user)
                    UserType.EMAIL -> bindEmailUser(user)
                    else -> {}
                }

                // These views are looked up by id; a missing view is skipped through the safe
                // call.
                v.findViewById<EditText>(R.id.name_input)?.setText(user.firstName)
                v.findViewById<EditText>(R.id.expiry_input)?.setText(user.lastName)
                v.findViewById<EditText>(R.id.email_input)?.setText(user.email)

                // The user id is converted to a string and passed as the format argument of the
                // resource.
                val idText = activity?.getString(R.string.R_my_profile_user_id, "${user.id}")
                v.findViewById<TextView>(R.id.id_text)?.text = idText
                val versionText = activity?.getString(R.string.R_profile_version_number, "9.6.2")
                v.findViewById<TextView>(R.id.version_text)?.text = versionText
            }
        }
    }

    /**
     * Locks the email field for email accounts: greyed style, disabled, not focusable, and focus
     * cleared whenever the layout gains it. A stored phone number is converted on a worker thread
     * by NationalNumberTask so the field shows it without the country code.
     */
    private fun bindEmailUser(user: User) {
        view?.let { v ->
            TextViewCompat.setTextAppearance(binding.emailInput, R.style.DisabledInputText)

            val phone = user.phone
            if (!phone.isNullOrEmpty()) {
                thread(block = NationalNumberTask(phone, this@ProfileController, v))
            }

            binding.emailLayout.setOnFocusChangeListener { _, _ ->
                v.clearFocus()
            }

            binding.emailInput.isEnabled = false
            // The int overload of focusable exists only from API 26, O; older versions turn off
            // focus in touch mode instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                binding.emailLayout.focusable = View.NOT_FOCUSABLE
            } else {
                binding.emailLayout.isFocusableInTouchMode = false
            }

            // With email locked, focus moves from expiry_input straight to the country button.
            binding.expiryInput.nextFocusForwardId = R.id.select_country_button

            v.findViewById<EditText>(R.id.email_input)?.hint = user.email
        }
    }

    /**
     * Locks the phone number and country picker for phone accounts, shows the stored number as the
     * field's hint and sets the flag and region to the view model's default country.
     */
    private fun bindPhoneUser(user: User) {
        view?.let { v ->
            TextViewCompat.setTextAppearance(binding.footer.numberInput, R.style.DisabledInputText)

            binding.footer.countryButtonImage.applyFlagStyle()
            // On API 26 and up the whole footer is made not focusable; below that only the flag
            // image and number input lose focus in touch mode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                binding.footer.root.focusable = View.NOT_FOCUSABLE
            } else {
                binding.footer.countryButtonImage.isFocusableInTouchMode = false
                binding.footer.numberInput.isFocusableInTouchMode = false
            }

            // Each of these listeners clears focus from the root view whenever the locked views
            // change focus, so none of them keeps it.
            binding.footer.numberLayout.setOnFocusChangeListener { _, _ ->
                v.clearFocus()
            }

            binding.footer.numberInput.setOnFocusChangeListener { _, _ ->
                v.clearFocus()
            }

            binding.footer.countryButtonImage.setOnFocusChangeListener { _, _ ->
                v.clearFocus()
            }

            // The country button is made inert as well, so the region of the locked number cannot
            // be changed.
            binding.footer.selectCountryButton.isClickable = false
            binding.footer.selectCountryButton.isFocusable = false

            binding.footer.numberInput.isEnabled = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                binding.footer.numberLayout.focusable = View.NOT_FOCUSABLE
            } else {
                binding.footer.numberLayout.isFocusableInTouchMode = false
            }

            binding.footer.numberInput.setCustomHint(user.phone)
            binding.footer.countryButtonImage.setImageDrawable(
                IsoImageUtils.loadIcon((activity as Context), viewModel.getDefaultCountryIso())
            )
            binding.footer.numberInput.setIso(viewModel.getDefaultCountryIso())
        }
    }

    /**
     * Validation is enforced only during onboarding; in edit mode the save goes ahead with
     * whatever is entered. The save continues only inside the withPhoneNumber callback, where
     * PhoneNumberSaveTask takes over on a new thread.
     */
    private fun saveProfile() {
        if (args.getBoolean(SETUP_PROFILE_SCREEN_DURING_ONBOARDING) &&
            !validateInputs()) return

        analytics.logEvent("account_profile_save")

        // Without a view the save ends here, after the analytics event has already been logged.
        val rootView = view ?: return
        rootView.findViewById<PhoneNumberEditText>(R.id.number_input)?.withPhoneNumber { phoneNumberString ->
            thread(block = PhoneNumberSaveTask(phoneNumberString, this))
        }
    }

    // Formats the entered number as E.164 off the main thread, then saves the profile on the UI thread.
    private class PhoneNumberSaveTask(
        val phoneNumberString: String,
        val controller: ProfileController
    ) : () -> Unit {
        /**
         * Parsing uses US as the default region, so a number without a leading plus is read as a
         * US number: "4155550123" becomes "+14155550123". A parse failure leaves phoneNumber null,
         * and null is then passed on to updateProfile.
         */
        override fun invoke() {
            val phoneUtil = PhoneNumberUtil.getInstance()
            val phoneNumber = try {
                val number = phoneUtil.parse(phoneNumberString, "US")
                phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164)
            } catch (e: NumberParseException) {
                null
            }

            // If the activity is gone the callback never runs and nothing is saved. The email is
            // checked here, on the UI thread: an empty email is accepted, any other must pass
            // isValidEmail.
            controller.activity?.runOnUiThread {
                controller.apply {
                    val emailAddress =
                        view?.findViewById<EditText>(R.id.email_input)?.text?.textOrNull.orEmpty()
                    if (emailAddress.isEmpty() || emailAddress.isValidEmail()) {
                        updateProfile(phoneNumber, emailAddress)
                    } else {
                        showError(R.string.R_all_invalid_email_error)
                    }
                }
            }
        }
    }

    // Fills the phone field with the national part of the user's stored number.
    private class NationalNumberTask(
        val phoneNumber: String,
        val controller: ProfileController,
        val rootView: View
    ) : () -> Unit {
        override fun invoke() {
            val phoneNumberUtil = PhoneNumberUtil.getInstance()
            val phoneNumberProto = try {
                phoneNumberUtil.parse(
                    PhoneNumberUtils.stripSeparators(phoneNumber),
                    "US"
                )
            } catch (e: NumberParseException) {
                null
            }
            // The national number drops the country code. For example, "+1 415-555-0123" is
            // stripped to "+14155550123" and shows as "4155550123". A number that does not parse
            // shows as stored.
            val nationalNumber = phoneNumberProto?.nationalNumber?.toString() ?: phoneNumber

            // Writes into the root view captured when the task was created, and only while the
            // controller still has an activity.
            controller.activity?.runOnUiThread {
                rootView.findViewById<PhoneNumberEditText>(R.id.number_input)?.setText(nationalNumber)
            }
        }
    }

    /**
     * Clears all four errors first so each run shows only current problems, then checks every
     * field without stopping at the first failure, so all errors appear together. With no view it
     * returns true.
     */
    private fun validateInputs(): Boolean {
        if (view == null) return true

        var isValid = true
        binding.nameLayout.error = null
        binding.expiryLayout.error = null
        binding.footer.numberLayout.error = null
        binding.emailLayout.error = null
        if (binding.nameInput.text?.isBlank() == true) {
            binding.nameLayout.error = getString(R.string.R_profile_first_name_missing_error)
            isValid = false
        }
        if (binding.expiryInput.text?.isBlank() == true) {
            binding.expiryLayout.error = getString(R.string.R_profile_last_name_missing_error)
            isValid = false
        }

        if (binding.footer.numberInput.hasInvalidNumber()) {
            binding.footer.numberLayout.error = getString(R.string.R_profile_phone_number_invalid)
            isValid = false
        }

        // Email is only checked for blank here; its format is checked later in
        // PhoneNumberSaveTask.
        if (binding.emailInput.text?.isBlank() == true) {
            binding.emailLayout.error = getString(R.string.R_all_invalid_email)
            isValid = false
        }

        return isValid
    }

    /**
     * Accepts every loaded document by its id; a null or empty list does nothing.
     */
    private fun onTermsLoaded(resource: Resource<List<TermsAndConditions>>) {
        val data = resource.data
        if (data != null && data.isNotEmpty()) {
            termsViewModel.acceptDocuments(data.map { it.id })
        }
    }

    /**
     * Only a successful result counts: one or more cards marks onboarding complete, which
     * onProfileSaved later reads to choose between finishing and continuing onboarding.
     */
    private fun onCardsLoaded(resource: Resource<List<Card>>) {
        if (resource.status == Status.SUCCESS) {
            resource.data?.let {
                viewModel.setOnboardingComplete(it.isNotEmpty())
            }
        }
    }

    /**
     * Log out opens a confirmation dialog; any other item goes to the base onOptionsItemSelected.
     */
    private fun onMenuItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_log_out -> {
                showLogOutDialog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Cancel only closes the dialog; confirm dismisses it and then logs out.
     */
    private fun showLogOutDialog() {
        val act = activity ?: return

        val titleText = getString(R.string.R_my_profile_log_out_title)
        val messageText = getString(R.string.R_my_profile_log_out_message)
        MaterialAlertDialogBuilder(act)
            .setTitle(titleText)
            .setMessage(messageText)
            .setNegativeButton(R.string.R_dialog_cancel) { dialog, _ ->
                dialog.cancel()
            }
            .setPositiveButton(R.string.R_my_profile_log_out_button) { dialog, _ ->
                dialog.dismiss()
                logOut()
            }.show()
    }

    /**
     * The title is the confirm string formatted with the account text, and the message is the
     * cancel-button string; only the positive button deletes the account.
     */
    private fun showDeleteConfirmation() {
        val act = activity ?: return

        val accountText = getString(R.string.R_eligibility_account_text)
        val deleteText = act.resources.getString(R.string.R_my_profile_delete_account_confirm_button, accountText)
        val cancelText = getString(R.string.R_my_profile_delete_account_cancel_button)
        MaterialAlertDialogBuilder(act)
            .setTitle(deleteText)
            .setMessage(cancelText)
            .setNegativeButton(R.string.R_dialog_cancel) { dialog, _ ->
                dialog.cancel()
            }
            .setPositiveButton(R.string.R_my_profile_delete_account_confirm_button2) { dialog, _ ->
                dialog.dismiss()
                deleteAccount()
            }.show()
    }

    /**
     * Uses observe on a new result each call rather than reObserve. The submit button's spinner
     * follows loading; success logs out, and an error stops the spinner and shows a message.
     */
    private fun deleteAccount() {
        viewModel.deleteAccount().observe(
            this,
            Observer { r ->
                r?.let {
                    when (r.status) {
                        Status.SUCCESS -> logOut()
                        Status.ERROR -> {
                            binding.submitButton.setLoading(false)
                            showError(R.string.R_my_profile_delete_account_error)
                        }
                        Status.LOADING -> binding.submitButton.setLoading(true)
                        else -> {}
                    }
                }
            }
        )
    }

    /**
     * Fed by viewModel.isSaving, so the submit button shows loading for the whole save.
     */
    private fun onLoadingChanged(isLoading: Boolean) {
        view?.findViewById<LoadingButton>(R.id.submit_button)?.setLoading(isLoading)
    }

    /**
     * INVALID_INPUT shows a general message and marks the phone field; SPLIT_ACCOUNT_ERROR shows a
     * generic error and logs the user out; other values are ignored.
     */
    private fun onProfileError(error: ProfileViewModel.ProfileError) {
        when (error) {
            ProfileViewModel.ProfileError.INVALID_INPUT -> {
                showError(R.string.R_profile_validation_error)
                binding.footer.numberLayout.error = resources?.getString(R.string.R_profile_validation_phone_error) ?: ""
            }

            ProfileViewModel.ProfileError.SERVER_ERROR -> showGenericError()
            ProfileViewModel.ProfileError.SPLIT_ACCOUNT_ERROR -> {
                showGenericError()
                logOut()
            }
            else -> {}
        }
    }

    /**
     * viewModel.logOut runs even without an activity; cancelling the WorkManager work and opening
     * the launch screen need the activity as a Context.
     */
    private fun logOut() {
        viewModel.logOut()
        val activity = activity ?: return
        WorkManager.getInstance(activity).cancelAllWork()
        mainNavigationHandler.showLaunchScreen(activity)
    }

    /**
     * False values are ignored. The snackbar and keyboard hiding happen in both modes, but
     * navigation happens only during onboarding, using the completion flag set by onCardsLoaded.
     */
    private fun onProfileSaved(isSaved: Boolean) {
        if (!isSaved) return

        val activity = activity
        if (activity != null) {
            val message = SnackbarMessage.create(activity.resources.getString(R.string.R_all_account_updated))
            SnackbarBuilder(activity)
                .message(message).show()

            hideKeyboard()

            if (args.getBoolean(SETUP_PROFILE_SCREEN_DURING_ONBOARDING)) {
                if (viewModel.getOnboardingComplete()) {
                    onBoardingNavigationEventHandler.finishOnboarding(router, this, false)
                } else {
                    onBoardingNavigationEventHandler.continueOnboarding(router)
                }
            }
        }
    }

    /**
     * The names come from textOrNull and may be null, as may phoneNumber after a failed parse; the
     * result is observed with saveObserver, which drives onProfileSaved.
     */
    private fun updateProfile(phoneNumber: String?, email: String) {
        val rootView = view
        val firstName = rootView?.findViewById<EditText>(R.id.name_input)?.text?.textOrNull
        val lastName = rootView?.findViewById<EditText>(R.id.expiry_input)?.text?.textOrNull

        val userUpdates = UserService.UserUpdates(
            firstName,
            lastName,
            phoneNumber,
            email
        )

        viewModel.updateUser(userUpdates).reObserve(this, saveObserver)
    }

}
