/*
 * Hosts a ViewPager2 whose pages depend on the account status: if the user is registered or has a
 * session name, a find-parking page comes before the home and account pages, and otherwise only
 * home and account are shown. Each successful status from the view model records whether device
 * registration is needed and rebuilds the pager. showPage, back handling and the page-change
 * listener all turn logical pages into positions through observeSessionState and hasSessionName.
 * Device registration needs both the permission flow, which sets deviceRegistrationAsked, and a
 * successful status, which sets needsDeviceRegistration, and these can finish in either order.
 * Navigation events are observed again on every resume.
 */
package io.parking.core.ui.scenes.pager

import account.AccountFragment
import analytics.Analytics
import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import base.BaseActivity
import base.BaseFragment
import app.ui.binding.PagerBinding
import app.findparking.FindParkingFragment
import app.lorvotor.HomeFragment
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.reObserve
import io.parking.core.ui.scenes.pager.notifications.NotificationSetup
import javax.inject.Inject
import model.SessionData
import navigation.MainNavigationEventHandler
import pager.PagerFragmentAdapter
import pager.PagerViewModel
import paging.SwipeTrackingPageChangeCallback
import preferences.AccountPreferences

class PagerActivity : BaseActivity() {

    override val navigationTag = "core_navigation"

    @Inject
    lateinit var viewModel: PagerViewModel

    @Inject
    lateinit var mainNavigationEventHandler: MainNavigationEventHandler

    private lateinit var pagerBinding: PagerBinding
    /**
     * Set from each successful account status and combined with the registration result of
     * observeSessionState to decide whether position 0 is the find-parking page.
     */
    private var hasSessionName = false
    /**
     * True when the status info is active or its flag is set; registerDevice only calls the view
     * model while this is true.
     */
    private var needsDeviceRegistration = false
    /**
     * Set by the first registerDevice call, so a later successful status can finish a registration
     * that ran before the status was known.
     */
    private var deviceRegistrationAsked = false

    private lateinit var analytics: Analytics

    //Handle navigation collection from MainNavigationEventHandler
    private val navigationObserver = Observer<Boolean> { handled ->
        if (!handled) {
            mainNavigationEventHandler.navigate(this)
        }
    }

    private val activeSessionObserver = Observer<Boolean> { shouldShowActiveSession ->
        if (shouldShowActiveSession) {
            viewModel.clearActiveSession()
            showPage(Page.ACTIVE_SESSION)
        }
    }

    override fun onResume() {
        super.onResume()
        // Observe it every time the activity comes to the foreground
        viewModel.navigationFlag().reObserve(this, navigationObserver)
    }

    enum class Page {
        FIND_PARKING, ACTIVE_SESSION, ACCOUNT
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        pagerBinding = PagerBinding.inflate(layoutInflater)
        setContentView(pagerBinding.root)
        analytics = Analytics(this)

        //Clear a stored account key if one is present
        if (sharedPreferences.contains("accountKey")) {
            // Whenever the key exists in shared preferences, it is overwritten through
            // AccountPreferences on every creation of this activity.
            AccountPreferences(sharedPreferences).setAccountKey("")
        }

        // Every emission goes to handleAccountStatus, so each successful status builds a new
        // adapter and fragment list.
        viewModel.accountStatus().observe(this) { handleAccountStatus(it) }
        viewModel.activeSessionFlag().observe(this, activeSessionObserver)
        // registerDevice only acts if needsDeviceRegistration is already true, and that is set
        // only after a successful account status, which then registers if it was asked before.
        requestNotificationPermission()
        NotificationSetup.setup(this, this)
    }

    private fun handleAccountStatus(resource: Resource<SessionData>) {
        // Loading and error emissions are ignored, and the flags and pager keep their previous
        // state.
        if (resource.status != Status.SUCCESS) return

        val isRegistered = resource.data?.isRegistered() == true
        hasSessionName =  resource.data?.sessionName()?.isNotEmpty() == true
        val statusInfo = resource.data?.statusInfo()
        // If the data or its statusInfo is null, the result is false.
        needsDeviceRegistration  = (statusInfo?.isActive == true || statusInfo?.flag() == true)
        // For example, if the permission was already granted in onCreate, registerDevice ran with
        // this flag still false; this call does the registration once the status says it is
        // needed.
        if (deviceRegistrationAsked) registerDevice()
        val shouldShowFindParking = isRegistered || hasSessionName

        setupPager(shouldShowFindParking)
    }


    private fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permission = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // The request code 101 is matched again in onRequestPermissionsResult.
                requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 101)
            } else {
                registerDevice()
            }
        } else {
            // Before Android 13 there is no runtime notification permission, so registration goes
            // ahead directly.
            registerDevice()
        }
    }

    private fun registerDevice() {
        deviceRegistrationAsked = true
        if (needsDeviceRegistration){
            val deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            viewModel.register(deviceId, "com.example.parkingapp")
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // grantResults is not checked, so registration is attempted whether the permission was
        // granted or denied.
        if (requestCode == 101) {
            registerDevice()
        }
    }

    private fun setPagerPosition(item: Int) {
        // Passing false jumps to the page without a smooth-scroll animation.
        pagerBinding.viewPager.setCurrentItem(item, false)
    }

    private fun setupPager(shouldShowFindParking: Boolean) {
        val fragments: List<BaseFragment?> = if (shouldShowFindParking) {
            listOf(FindParkingFragment(), HomeFragment(), AccountFragment())
        } else {
            listOf(HomeFragment(), AccountFragment())
        }

        pagerBinding.viewPager.adapter = PagerFragmentAdapter(this, fragments)
        // The offscreen limit equals the page count, so every page stays created next to the
        // visible one.
        pagerBinding.viewPager.offscreenPageLimit = fragments.size
        // The pager opens on the home page, which is position 1 with three pages and position 0
        // with two.
        showPage(Page.ACTIVE_SESSION)
        pagerBinding.viewPager.registerOnPageChangeCallback(PageChangeListener())
    }


    /**
     * Navigates the ViewPager2 to the position of the given page.
     *
     * The position depends on whether the Find Parking page is part of the pager,
     * which is the case for a registered user or when a session name is present.
     *
     * @param page The target page the user wants to go to.
     */
    fun showPage(page: Page) {
         // The position is chosen only inside the callback. For example, when the user is
         // unregistered with no session name, ACCOUNT maps to 1 and FIND_PARKING falls back to 0
         // because that page is absent.
         viewModel.observeSessionState ( doAfterObservation = { isRegistered ->
             if (!isRegistered && !hasSessionName ) {
                 when (page) {
                     Page.ACTIVE_SESSION -> setPagerPosition(0)
                     Page.ACCOUNT -> setPagerPosition(1)
                     else -> setPagerPosition(0)
                 }
             } else {
                 when (page) {
                     Page.FIND_PARKING -> setPagerPosition(0)
                     Page.ACTIVE_SESSION -> setPagerPosition(1)
                     Page.ACCOUNT -> setPagerPosition(2)
                 }
             }
         })
    }


    override fun onBackPressed() {
        viewModel.observeSessionState ( doAfterObservation = {  isRegistered ->
            if (!isRegistered &&!hasSessionName) {
                // In the two-page layout, back from the account page (1) returns home, and back
                // from home is left to the system.
                if (pagerBinding.viewPager.currentItem == 1)
                    showPage(Page.ACTIVE_SESSION) else super.onBackPressed() // Allow back navigation
            } else {
                // In the three-page layout, back from find parking (0) or account (2) returns to
                // home at position 1.
                when (pagerBinding.viewPager.currentItem) {
                    0 -> showPage(Page.ACTIVE_SESSION)
                    2 -> showPage(Page.ACTIVE_SESSION)
                    else -> super.onBackPressed()
                }
            }
        })
    }

    inner class PageChangeListener : SwipeTrackingPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Landing on home logs an exit event, and landing on account logs an account event,
            // with isUserSwiping choosing the swipe or tap variant. In the three-page layout,
            // position 0 leaves the name empty.
            var event = ""

            viewModel.observeSessionState(doAfterObservation = { isRegistered ->
                if (!isRegistered && !hasSessionName) {
                    when (position) {
                        0 -> event = if (isUserSwiping) "account_exit_swipe" else "account_exit_tap"
                        1 -> event = if (isUserSwiping) "account_swipe" else "account_myaccount"
                    }
                } else {
                    when (position) {
                        1 -> event = if (isUserSwiping) "account_exit_swipe" else "account_exit_tap"
                        2 -> event = if (isUserSwiping) "account_swipe" else "account_myaccount"
                    }
                }

                logEvent(event, Bundle())
            })
        }
    }

    override fun onDestroy() {
        // During a configuration change the adapter is kept; otherwise it is detached from the
        // pager before destruction.
        if (!isChangingConfigurations) {
            pagerBinding.viewPager.adapter = null
        }
        super.onDestroy()
    }

    companion object
}
