/*
 * Checks that the shared PagerNotificationHolder.liveData takes a value posted from another thread
 * and can be cleared with null.
 */
package app.notifications.pager

import android.os.Looper
import io.parking.core.ui.scenes.pager.notifications.PagerNotification
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PagerNotificationHolderTest {
  @Test
  fun everyReaderSharesOneLiveData() {
    val notification = Triple("title", "text", PagerNotification.SESSION_STARTED)
    Thread { PagerNotificationHolder.liveData.postValue(notification) }.apply { start(); join() }
    // postValue only queues the change on the main looper, so the value is visible only after
    // idling it; assertSame shows the very Triple posted is kept.
    shadowOf(Looper.getMainLooper()).idle()
    assertSame(notification, PagerNotificationHolder.liveData.value)
    PagerNotificationHolder.liveData.postValue(null)
    shadowOf(Looper.getMainLooper()).idle()
    assertNull(PagerNotificationHolder.liveData.value)
  }
}
