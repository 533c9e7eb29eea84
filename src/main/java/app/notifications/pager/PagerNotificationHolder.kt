package app.notifications.pager

import androidx.lifecycle.MutableLiveData
import io.parking.core.ui.scenes.pager.notifications.PagerNotification

/**
 * Created on first liveData read; every caller then shares one instance.
 */
object PagerNotificationHolder {
    private val lazyLiveData: Lazy<MutableLiveData<Triple<String, String, PagerNotification>>> = lazy { MutableLiveData<Triple<String, String, PagerNotification>>() }
    val liveData: MutableLiveData<Triple<String, String, PagerNotification>> get() = lazyLiveData.value
}
