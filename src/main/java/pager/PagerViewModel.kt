/*
 * The pager's view model. It chains two back-end requests: the account status is asked for only
 * once settings have finished loading. It exposes that status as LiveData and keeps a reference,
 * so observeSessionState can read the latest value at once. The active-session flag is a plain
 * LiveData set false by clearActiveSession, and the navigation flag is
 * MainNavigationEventHandler's navigationHandled.
 */
package pager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.account.AccountService
import io.parking.core.data.api.asLiveData
import javax.inject.Inject
import model.SessionData
import navigation.MainNavigationEventHandler
import settings.SettingsRepository

/** State of the pager: the account status from the back end, the active-session and navigation flags. */
class PagerViewModel @Inject constructor(
    private val accountService: AccountService,
    private val navigationEventHandler: MainNavigationEventHandler,
    private val settingsRepository: SettingsRepository,
) : ViewModel() {
    /**
     * The mediator built by the latest accountStatus call; null until the first call and replaced
     * on each one, so observeSessionState reads only the newest.
     */
    private var status: LiveData<Resource<SessionData>>? = null
    /**
     * Holds no value at first; within this class only clearActiveSession sets it.
     */
    private val activeSession = MutableLiveData<Boolean>()

    /**
     * Asks the back end for the app's settings (the pages read them as they are built), then for the
     * account status; its latest answer is the session state of [observeSessionState].
     */
    fun accountStatus(): LiveData<Resource<SessionData>> = MediatorLiveData<Resource<SessionData>>().also { result ->
        status = result
        // The settings outcome itself is not read: any state that is not loading, success or error
        // alike, moves on to the status call.
        val settings = settingsRepository.load()
        result.addSource(settings) {
            if (it.status == Status.LOADING) return@addSource
            // Removed first, so a later settings emission cannot add the status source a second
            // time.
            result.removeSource(settings)
            // Every status emission, loading ones included, is forwarded as it is to the
            // mediator's observers.
            result.addSource(accountService.status().asLiveData()) { answer -> result.value = answer }
        }
    }

    /** Calls back with whether the account of the latest status is registered (false before one arrived). */
    fun observeSessionState(doAfterObservation: (isRegistered: Boolean) -> Unit) =
        doAfterObservation(status?.value?.data?.isRegistered() == true)

    fun activeSessionFlag(): LiveData<Boolean> = activeSession

    /**
     * Must be called on the main thread, since it sets LiveData.value.
     */
    fun clearActiveSession() {
        activeSession.value = false
    }

    /** False while MainNavigationEventHandler has a routing to do. */
    fun navigationFlag(): LiveData<Boolean> = navigationEventHandler.navigationHandled

    /** Registers the device for notifications with the back end. */
    fun register(deviceId: String?, appId: String) = accountService.registerDevice(AccountService.DeviceBody(deviceId, appId)).asLiveData()
}
