package app.notifications.pager

import androidx.lifecycle.MutableLiveData
import io.parking.core.ui.scenes.pager.notifications.PagerNotification

/**
 * Created on first liveData read; every caller then shares one instance.
 */
object PagerNotificationHolder {
    val liveData: MutableLiveData<Triple<String, String, PagerNotification>> by lazy { MutableLiveData<Triple<String, String, PagerNotification>>() }
}
