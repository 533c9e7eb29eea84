/*
 * Loads the account and, for a positive session id, that session, then posts one phone state. The
 * state is built from the saved number or a restored one, plus the saved alert choices or the zone
 * defaults. restoreSavedState must run before setSessionId for the restored number to be shown.
 * selectCountry and submitPhone follow once a state is on screen. Saving posts LoadingStateModel,
 * then either ExitScreen or an error.
 */
package account.sms

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.i18n.phonenumbers.PhoneNumberUtil
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.onResult
import io.parking.core.data.session.Session
import io.parking.core.data.session.SessionRepository
import io.parking.core.data.user.UserRepository
import io.parking.core.data.user.UserService
import io.parking.core.data.user.userType
import javax.inject.Inject

/**
 * The SMS alerts of the account, asked about a session: the number to text and whether to text receipts and
 * reminders. A choice never made reads as the session's zone default.
 */
class SmsPreferencesViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val sessionRepository: SessionRepository,
    private val context: Context
) : ViewModel() {
    /**
     * Written with setValue only, so every method here must be called on the main thread.
     */
    private val state = MutableLiveData<SmsPreferencesState>()
    /**
     * Stays set after a load, so every later setSessionId shows the restored number again until
     * restoreSavedState is given null.
     */
    private var restored: SavedPhoneState? = null
    /** The country picked, else the one restored or of the saved number; null until the account is loaded. */
    private var countryIso: String? = null

    fun stateLiveData(): LiveData<SmsPreferencesState> = state

    /** Starts over for session [id] (0: none): loads the account and the session's zone. */
    fun setSessionId(id: Long) {
        state.value = HideProgress()
        // Cleared first, so currentCountryIso falls back to the device region until the account
        // arrives.
        countryIso = null
        userRepository.load().onResult { user ->
            val data = user.data ?: return@onResult state.setValue(ErrorStateModel())
            (if (id > 0) sessionRepository[id] else MutableLiveData(Resource.success<Session>(null))).onResult { session ->
                val zone = session.data?.zone?.settings
                // Parsing with no default region accepts only numbers in international form, such
                // as "+1 416 555 0100"; anything else throws and is read as no number.
                val phone = data.phone?.let { runCatching { util.parse(it, null) }.getOrNull() }
                // A number that is not valid in any region of its calling code reads as the code's main region.
                val country = phone?.let { util.getRegionCodeForNumber(it) ?: util.getRegionCodeForCountryCode(it.countryCode) }
                // The national significant number as digits, for example 4165550100 for the number
                // above; empty when there is no number.
                val national = phone?.nationalNumber?.toString() ?: ""
                countryIso = restored?.countryIso ?: country
                state.value = restored?.let { RestoredPhoneStateModel(data.userType, it.countryIso, it.phone) } ?: SavedPhoneStateModel(
                    data.userType, country, national,
                    data.userSettings.smsReceiptPrefs ?: zone?.smsReceiptsEnabledByDefault ?: false,
                    data.userSettings.smsReminderPrefs ?: zone?.smsRemindersEnabledByDefault ?: false
                )
            }
        }
    }

    fun restoreSavedState(saved: SavedPhoneState?) {
        restored = saved
    }

    fun selectCountry(iso: String) {
        countryIso = iso
    }

    /** The country picked or saved, else the device's region: where a number is looked for. */
    fun currentCountryIso(): String = countryIso ?: context.resources.configuration.locales[0].country.ifEmpty { "US" }

    fun submitPhone(submission: PhoneSubmission) {
        state.value = LoadingStateModel()
        // The stored number is the prefix and the national part joined; "+1" and "4165550100" give
        // "+14165550100".
        val preferences = UserService.SmsPreferences(submission.countryCodeWithPrefix + submission.national, submission.receipts, submission.reminders)
        userRepository.updateSmsPreferences(preferences).onResult {
            if (it.status == Status.SUCCESS) state.value = ExitScreen() else {
                // Both values are set in turn. An active observer receives HideProgress and then
                // the error; an inactive one receives only the error.
                state.value = HideProgress()
                state.value = ErrorStateModel()
            }
        }
    }

    private companion object {
        val util: PhoneNumberUtil = PhoneNumberUtil.getInstance()
    }
}
