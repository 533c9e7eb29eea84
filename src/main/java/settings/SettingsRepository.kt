/*
 * Caches what it loads: settings holds the last settings loaded from SettingsService, and status
 * holds the account status LiveData, reused until a forced load.
 */
package settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import io.parking.core.data.Resource
import io.parking.core.data.account.AccountService
import io.parking.core.data.api.asLiveData
import javax.inject.Inject
import model.SessionData

/** The app's settings from the back end, and the account status that carries the account's own. */
class SettingsRepository @Inject constructor(private val settingsService: SettingsService, private val accountService: AccountService) {
    /** The settings of the last load; the defaults until one succeeds. */
    var settings = Settings()
        /**
         * Only load replaces it, so readers see either the defaults or the last loaded settings.
         */
        private set

    /**
     * Null until the first load(force) call.
     */
    private var status: LiveData<Resource<SessionData>>? = null

    fun load(): LiveData<Resource<Settings>> = Transformations.map(settingsService.getSettings().asLiveData()) {
        // Emissions without data, such as loading or failure, keep the previous settings. The
        // resource itself passes through unchanged.
        it.data?.let { loaded -> settings = loaded }
        it
    }

    /** The last loaded account status, loaded again when [force] or not loaded yet. */
    fun load(force: Boolean) = status.takeIf { !force } ?: accountService.status().asLiveData().also { status = it }
}
