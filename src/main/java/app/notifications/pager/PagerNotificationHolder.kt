package app.notifications.pager

import androidx.lifecycle.y_2
import io.parking.core.ui.scenes.pager.notifications.PagerNotification

/**
 * Created on first getLiveData call; every caller then shares one instance.
 */
object PagerNotificationHolder {
    private val lazyLiveData: Lazy<y_2<Triple<String, String, PagerNotification>>> = lazy { y_2<Triple<String, String, PagerNotification>>() }
    fun getLiveData(): y_2<Triple<String, String, PagerNotification>> = lazyLiveData.value
}
