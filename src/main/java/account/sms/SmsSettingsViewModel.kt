/*
 * Decides whether the user still has to be asked for SMS preferences. It merges the user resource
 * from UserRepository.load() and a phone-entered flag into one MediatorLiveData.
 * SmsPreferencesRequired is published only when a user has loaded, the flag is true, and receipt
 * or reminder preferences were never set. An error, or a success without data, publishes
 * SmsPreferencesNotRequired; other statuses change nothing.
 */
package account.sms

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.user.User
import io.parking.core.data.user.UserRepository
import io.parking.core.data.user.UserSettings
import io.parking.core.data.user.isNeverSet

class SmsSettingsViewModel(userRepository: UserRepository)   {

    private val state = MediatorLiveData<ViewState>()
    /**
     * Loaded once when the object is built and read only through the mediator source below.
     */
    private val userResource = userRepository.load()
    private val phoneEntered = MutableLiveData<Boolean>()
    private val user = MutableLiveData<User>()

    init {
        observeUserState()

    }


    private fun observeUserState() {
        // The !! means a null resource emission would throw rather than be skipped.
        state.addSource(userResource) { resource -> handleUserResource(resource!!) }
        state.addSource(phoneEntered) { updateUiState() }
    }
    fun getState(): LiveData<ViewState> {
        return state
    }

    fun setPhoneEntered(value: Boolean)
    {
        phoneEntered.setValue(value)
    }

    private fun updateUiState(){
        val user = user.getValue()
        val isEntered = phoneEntered.getValue()
        // Publishes nothing until both a user and a flag value exist, so calling setPhoneEntered
        // before the load succeeds waits for the user.
        if (user != null && isEntered != null ) {
            if (needsSmsPreferences(user.userSettings,isEntered)) {
                state.setValue(SmsPreferencesRequired())
            } else {
                state.setValue(SmsPreferencesNotRequired())
            }
        }
    }

    /**
     * Example: entered true, receipts never set, reminders set gives true. Entered false gives
     * false whatever the settings.
     */
    private fun needsSmsPreferences( s :UserSettings, isEntered: Boolean): Boolean = isEntered && ( (s.smsReceiptPrefs.isNeverSet()) || (s.smsReminderPrefs.isNeverSet()))

    private fun handleUserResource(userResource: Resource<User>) {
        when (userResource.status) {
            Status.ERROR ->  setErrorState()
            Status.SUCCESS -> userResource.data?.let {
                this.user.setValue(it)
                updateUiState()
            } ?: state.setValue(SmsPreferencesNotRequired())
            else -> {}
        }
    }

    private fun setErrorState() {
        // A failed load does not block the flow; it is reported as not required.
        state.setValue(SmsPreferencesNotRequired())
    }
}
