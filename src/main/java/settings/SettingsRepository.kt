package settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import io.parking.core.data.Resource
import io.parking.core.data.api.asLiveData
import javax.inject.Inject

class SettingsRepository @Inject constructor(private val settingsService: SettingsService) {
    /** The settings of the last load; the defaults until one succeeds. */
    var settings = Settings()
        private set

    fun load(): LiveData<Resource<Settings>> = Transformations.map(settingsService.getSettings().asLiveData()) {
        it.data?.let { loaded -> settings = loaded }
        it
    }
}
