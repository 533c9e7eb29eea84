package io.parking.core.ui.scenes.pager

import android.Manifest
import android.content.pm.PackageManager
import android.provider.Settings
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import io.parking.core.R
import io.parking.core.data.account.AccountService
import io.parking.core.launchApp
import io.parking.core.pager
import io.parking.core.waitUntil
import io.parking.server.StubServer
import model.SessionData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start through the launcher, as the home screen opens it, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class PagerActivityTest {
    private val server = StubServer()

    @After
    fun stop() = server.close()

    private fun start(): FragmentActivity {
        val activity = launchApp(server).get() as FragmentActivity
        waitUntil { activity.pager() != null }
        return activity
    }

    private fun FragmentActivity.pages() =
        (0 until pager()!!.adapter!!.itemCount).map { supportFragmentManager.findFragmentByTag("f$it")!!.javaClass.simpleName }

    private fun FragmentActivity.accountEntries() = findViewById<LinearLayout>(R.id.account_entries).children.map { (it as TextView).text.toString() }.toList()

    @Test
    fun guestGetsHomeAndAccountOpenedOnHome() {
        val activity = start()
        assertEquals(listOf("HomeFragment", "AccountFragment"), activity.pages())
        assertEquals(0, activity.pager()!!.currentItem)
        assertEquals("Sign in", activity.accountEntries().last())
    }

    @Test
    fun registeredAccountGetsThreePagesOpenedOnHome() {
        server.account.status = SessionData(registered = true)
        val activity = start()
        assertEquals(listOf("FindParkingFragment", "HomeFragment", "AccountFragment"), activity.pages())
        assertEquals(1, activity.pager()!!.currentItem)
        assertEquals("Sign out", activity.accountEntries().last())
    }

    @Test
    fun backFromAccountReturnsHome() {
        val activity = start()
        activity.pager()!!.setCurrentItem(1, false)
        activity.onBackPressed()
        assertEquals(0, activity.pager()!!.currentItem)
        assertEquals(false, activity.isFinishing)
    }

    @Test
    fun deviceIsRegisteredWhenTheStatusAsks() {
        server.account.status = SessionData(statusInfo = SessionData.StatusInfo(flag = true))
        val activity = start()
        activity.onRequestPermissionsResult(101, arrayOf(Manifest.permission.POST_NOTIFICATIONS), intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitUntil { server.account.devices.isNotEmpty() }
        val androidId = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)
        assertEquals(listOf(AccountService.DeviceBody(androidId, "com.example.parkingapp")), server.account.devices)
    }
}
