package settings

import androidx.lifecycle.LiveData
import io.parking.core.data.Resource
import io.parking.core.data.account.AccountService
import io.parking.core.data.api.asLiveData
import javax.inject.Inject
import model.SessionData

/** The app's settings, as the back end's account status gives them. */
class SettingsRepository @Inject constructor(private val accountService: AccountService) {
    private var status: LiveData<Resource<SessionData>>? = null

    /** The last loaded settings, loaded again when [force] or not loaded yet. */
    fun load(force: Boolean) = status.takeIf { !force } ?: accountService.status().asLiveData().also { status = it }
}
