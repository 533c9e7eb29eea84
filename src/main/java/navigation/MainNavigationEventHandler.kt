/*
 * A navigation helper, injected with the account preferences and the auth repository, that opens
 * the app's screens in three ways. push wraps a controller in a RouterTransaction on the caller's
 * Conductor router. open, and the methods that build their own Intent, start ControllerActivity
 * with CONTROLLER_KEY naming the screen plus any bundle extras. The find-parking sheets go through
 * a FragmentManager instead and replace what a container view shows. The handler's one piece of
 * state is navigationHandled, which starts from signInOffered and is set by navigate, so the
 * first-start sign-in is offered once across launches.
 */
package navigation

import account.sms.SmsPreferencesController
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.core.os.bundleOf
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.work.WorkManager
import app.country.CountryPickerController
import app.document.DocumentArgs
import app.document.DocumentRouter
import app.findparking.NearbyZonesFragment
import app.fundwallet.FundWalletController
import app.fundwallet.SelectWalletFragment
import app.findparking.MapPoiBottomSheetFragment
import app.findparking.OverlappingZonesBottomSheetFragment
import app.findparking.ZoneDetailsBottomSheetFragment
import app.payments.PaymentListFragment
import app.payments.card.CardController
import app.payments.paypal.PaypalController
import app.webview.withTransitions
import app.wallet.DeleteWalletController
import bridalin.ExtendSessionController
import com.bluelinelabs.conductor.Controller as Screen
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import di.Injector
import io.parking.core.data.Status
import io.parking.core.data.account.AccountService
import io.parking.core.data.api.asLiveData
import io.parking.core.data.auth.AuthRepository
import io.parking.core.data.quote.isWalletOnly
import io.parking.core.data.zone.Location
import io.parking.core.ui.activities.controller.ControllerActivity
import io.parking.core.data.zone.Zone
import io.parking.core.ui.activities.controller.ControllerActivity.Companion.Controller
import javax.inject.Inject
import payment.PaymentMethod
import parking.zone.state.SessionFragment
import payment.session.BaseSessionConfirmController
import preferences.AccountPreferences
import settings.Preferences
import review.AppReviewDialogFragment
import vehicle.AddVehicleController

/** Opens the app's screens: pushed on the caller's router, or in ControllerActivity. */
class MainNavigationEventHandler @Inject constructor(
    private val accountPreferences: AccountPreferences,
    private val authRepository: AuthRepository,
) {
    /** False while a routing is due: sign-in is offered once, on the first start. */
    val navigationHandled = MutableLiveData(accountPreferences.signInOffered)

    /**
     * The offer is marked as made before it is shown, so the next start reads signInOffered as
     * true and navigationHandled begins true. Observers of navigationHandled see true at once.
     * This must run on the main thread, since it sets LiveData.value.
     */
    fun navigate(activity: Activity) {
        accountPreferences.signInOffered = true
        navigationHandled.value = true
        showSignIn(activity)
    }

    /**
     * Each open-based method starts ControllerActivity as a new activity. The screen is chosen
     * only by the Controller value passed as CONTROLLER_KEY, with no other extras.
     */
    fun showSignIn(activity: Activity) = open(activity, Controller.LOGIN_CONTROLLER)

    fun showProfile(activity: Activity) = open(activity, Controller.PROFILE_CONTROLLER)

    /**
     * The activity overload always opens its own activity; the router overload falls back to it
     * when isChildView is false, and then needs router.activity to be non-null.
     */
    fun showPaymentMethods(activity: Activity) = open(activity, Controller.PAYMENT_METHODS_CONTROLLER)

    /** The payment methods list: pushed on [router] as a child view, else in an activity of its own. */
    fun showPaymentMethods(router: Router, isChildView: Boolean) =
        if (isChildView) push(router, PaymentListFragment.newInstance(selectedMethod = null)) else showPaymentMethods(router.activity!!)

    /** The payment methods list picking the wallet's payment method ([openPaymentSelectorSheet]) or auto-reload card ([hasEditReloadTerms], no Google Pay). */
    fun openPaymentSelector(
        parentController: Screen, router: Router, hasEditReloadTerms: Boolean = false, openPaymentSelectorSheet: Boolean = false,
        paymentSelectorItem: PaymentMethod?, acceptedPaymentTypes: List<String>, returnBackToHome: Boolean = false,
    ) = push(router, PaymentListFragment.newInstance(
        fromEditWallet = openPaymentSelectorSheet, fromEditAutoReloadWallet = hasEditReloadTerms, selectedMethod = paymentSelectorItem,
        offerPaymentOptions = acceptedPaymentTypes, disableGooglePay = hasEditReloadTerms,
    ))

    /** The payment methods list picking a payment method (the onboarding's among the offer's [paymentMethods], the checkout's). */
    fun openPayment(router: Router, parent: Screen, selected: PaymentMethod?, paymentMethods: List<String>?) =
        push(router, PaymentListFragment.newInstance(setupProfileScreenDuringOnboarding = true, selectedMethod = selected, offerPaymentOptions = paymentMethods))

    /**
     * A null card id opens the card screen for a new card; openCardDetails passes an existing id
     * to the same controller.
     */
    fun openAddCard(router: Router, popOnComplete: Boolean, fromPaymentList: Boolean) = push(router, CardController.newInstance(null))

    fun openCardDetails(router: Router, cardId: Long) = push(router, CardController.newInstance(cardId))

    /** Adding a payment method where PayPal is wanted but not linked: PayPal's link screen. */
    fun showAddPaymentMethod(router: Router, quoteId: Long?, popOnComplete: Boolean, fromEditWallet: Boolean, fromOnboarding: Boolean, fromCheckout: Boolean) =
        openAddPaypal(router, popOnComplete, fromEditWallet, fromOnboarding, fromCheckout)

    /**
     * Every call pushes a new PaypalController; openPaypalDetails pushes the same controller.
     */
    fun openAddPaypal(router: Router, popOnComplete: Boolean, fromEditWallet: Boolean, fromOnboarding: Boolean, fromCheckout: Boolean) =
        push(router, PaypalController())

    fun openPaypalDetails(router: Router) = push(router, PaypalController())

    /** The wallet's details, in the wallet screen's activity. */
    fun openWalletDetails(router: Router, walletId: Long) = router.activity!!.startActivity(
        Intent(router.activity, ControllerActivity::class.java).putExtra(ControllerActivity.CONTROLLER_KEY, Controller.WALLET_CONTROLLER)
            .putExtra(ControllerActivity.BUNDLE_WALLET_ID, walletId)
    )

    /**
     * Opens the wallet screen with no wallet id; openWalletDetails adds BUNDLE_WALLET_ID for one
     * wallet.
     */
    fun showWallet(activity: Activity) = open(activity, Controller.WALLET_CONTROLLER)

    /**
     * The delete screen gets both the wallet id and its currency.
     */
    fun openDeleteWallet(router: Router, walletId: Long, currency: String) = push(router, DeleteWalletController.newInstance(walletId, currency))

    /** The wallet purchase picking its payment method among [allowedPaymentMethods]. */
    fun showPaymentSelection(router: Router, parent: Screen, selectedPaymentMethod: PaymentMethod?, allowedPaymentMethods: List<String>?) =
        openPayment(router, parent, selectedPaymentMethod, allowedPaymentMethods)

    /** The same for a quote's wallet offers: the methods of the offer shown ([paymentMethods]). */
    @Suppress("UNUSED_PARAMETER")
    fun showPaymentSelection(
        activity: Activity?, router: Router, zoneId: Long?, quoteId: Long, acceptedCards: String, paymentMethods: List<String>,
        sessionId: Long?, selectedPaymentMethod: PaymentMethod?, fromWallet: Boolean, target: Screen,
    ) = openPayment(router, target, selectedPaymentMethod, paymentMethods)

    /** Funds a wallet with one of quote [quoteId]'s offers; from the checkout's card list when [fromCheckoutCardList]. */
    fun showFundWallet(router: Router, quoteId: Long?, fromCheckoutCardList: Boolean) = push(router, FundWalletController.create(quoteId, fromCheckoutCardList))

    /** Picks one of quote [quoteId]'s wallet offers, without paying yet. */
    fun showSelectWallet(router: Router, quoteId: Long?, fromCheckoutCardList: Boolean) = push(router, SelectWalletFragment.createFragment(quoteId, fromCheckoutCardList))

    /** The checkout of quote [quoteId], in place of the screens above it. */
    @Suppress("UNUSED_PARAMETER")
    fun showCheckout(
        router: Router, quoteId: Long, sessionId: Long?, isExtension: Boolean, zoneId: Long, zoneName: String, spaceOrLpn: String, zoneNumber: String,
        locationType: String?, smsEnabled: Boolean, isCommercialZone: Boolean, selectedZone: Zone?, payAllowed: Boolean, countryCode: String,
        isWalletOnly: Boolean, fromFundWallet: Boolean,
    ) = router.activity!!.startActivity(
        Intent(router.activity, ControllerActivity::class.java).putExtra(ControllerActivity.CONTROLLER_KEY, Controller.CONFIRM_PAYMENT_CONTROLLER)
            .putExtra(ControllerActivity.BUNDLE_QUOTE_ID, quoteId).putExtra(ControllerActivity.BUNDLE_ZONE_ID, zoneId)
            .putExtra(ControllerActivity.BUNDLE_ZONE_NAME, zoneName).putExtra(ControllerActivity.BUNDLE_ZONE_NUMBER, zoneNumber)
            .putExtra(ControllerActivity.BUNDLE_SPACE_OR_LPN, spaceOrLpn).putExtra(ControllerActivity.BUNDLE_LOCATION_TYPE, locationType)
            .putExtra(ControllerActivity.BUNDLE_ZONE_SMS_ENABLED, smsEnabled).putExtra(ControllerActivity.BUNDLE_IS_COMMERCIAL_ZONE_SELECTED, isCommercialZone)
            .putExtra(ControllerActivity.BUNDLE_IS_WALLET_ONLY, isWalletOnly).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    )

    /**
     * Opens the SMS screen with no session id; showSmsPreferences adds one, and the router
     * overload pushes SmsPreferencesController directly.
     */
    fun showSmsAlerts(activity: Activity) = open(activity, Controller.SMS_PREFERENCES_CONTROLLER)

    fun showTerms(activity: Activity) = open(activity, Controller.TERMS_CONTROLLER)

    fun showParkingHistory(activity: Activity) = open(activity, Controller.PARKING_HISTORY_CONTROLLER)

    /**
     * Add time to session [sessionId] over [parent] (told through ExtendSessionController.DismissListener when it
     * gives up). It keeps its view while its checkout is on top, to see the result when it comes back.
     */
    fun showAddTime(router: Router, sessionId: Long, parent: Screen, isUsingV3RatePicker: Boolean) =
        push(router, ExtendSessionController.newInstance(sessionId, parent, isUsingV3RatePicker).apply { retainViewMode = Screen.RetainViewMode.RETAIN_DETACH })

    /**
     * The V3 rate picker choice is read from Preferences at call time, so a changed setting
     * applies to the next add-time screen; router.activity must be non-null.
     */
    fun showExtendSession(router: Router, sessionId: Long, parent: Screen) =
        showAddTime(router, sessionId, parent, Preferences(router.activity!!).isUsingV3RatePicker)

    /** The checkout of quote [quoteId], extending session [sessionId]. */
    fun showConfirmPayment(
        router: Router, quoteId: Long, sessionId: Long?, zoneId: Long, zoneName: String, zoneNumber: String,
        licensePlateForConfirmation: String, displayName: String, isWalletOnly: Boolean,
    ) = push(router, BaseSessionConfirmController.newInstance(bundleOf(
        ControllerActivity.BUNDLE_QUOTE_ID to quoteId, ControllerActivity.BUNDLE_SESSION_ID to sessionId, ControllerActivity.BUNDLE_ZONE_ID to zoneId,
        ControllerActivity.BUNDLE_ZONE_NAME to zoneName, ControllerActivity.BUNDLE_ZONE_NUMBER to zoneNumber,
        ControllerActivity.BUNDLE_SPACE_OR_LPN to licensePlateForConfirmation, ControllerActivity.BUNDLE_IS_WALLET_ONLY to isWalletOnly,
    )))

    /** The SMS alerts of a session. */
    fun showSmsPreferences(activity: Activity, sessionId: Long) = activity.startActivity(
        Intent(activity, ControllerActivity::class.java).putExtra(ControllerActivity.CONTROLLER_KEY, Controller.SMS_PREFERENCES_CONTROLLER)
            .putExtra(ControllerActivity.BUNDLE_SESSION_ID, sessionId)
    )

    /** The SMS alerts of session [sessionId], pushed on [router]. */
    fun showSmsAlerts(router: Router, sessionId: Long) = push(router, SmsPreferencesController.newInstance(sessionId))

    /** Logs the account out, stops its background work and starts the app again. */
    fun signOut(activity: Activity) {
        // The steps run in order: the session is logged out first, then queued WorkManager jobs
        // are cancelled so none run for the old account, then the launch screen restarts the task
        // with nothing above it.
        authRepository.logOut()
        WorkManager.getInstance(activity).cancelAllWork()
        showLaunchScreen(activity)
    }

    /** The terms are accepted: an account whose set-up is not done (not registered, by the back end's status) goes on to set up its profile; the screen closes. */
    fun onTermsAccepted(activity: Activity) = Injector.get(AccountService::class.java).status().asLiveData().observe(activity as LifecycleOwner) { status ->
        if (status.status == Status.LOADING) return@observe
        // Anything short of a confirmed registration, such as an error answer or missing data,
        // counts as not registered and opens the profile in onboarding mode.
        if (status.data?.isRegistered() != true) activity.startActivity(
            Intent(activity, ControllerActivity::class.java).putExtra(ControllerActivity.CONTROLLER_KEY, Controller.PROFILE_CONTROLLER)
                .putExtra(ControllerActivity.BUNDLE_ONBOARDING, true)
        )
        // Runs after any answer that is not loading, so the terms screen closes even when the
        // status call fails. activity must be a LifecycleOwner, or the cast above throws.
        activity.finish()
    }

    /** Picks the country of a phone number for [listener], a controller of [router]. */
    fun <T> showCountryPicker(router: Router, listener: T, iso: String) where T : Screen, T : CountryPickerController.Listener =
        router.pushController(RouterTransaction.with(CountryPickerController.newInstance(iso).apply { targetController = listener }).withTransitions())

    /** Shows [page], a page of the app's assets. */
    fun showWebPage(router: Router, page: String) = DocumentRouter.open(router, DocumentArgs.create(fileName = page))

    fun showLaunchScreen(activity: Activity) {
        // Returns without doing anything when the package manager reports no launch intent for the
        // app.
        val launch = activity.packageManager.getLaunchIntentForPackage(activity.packageName) ?: return
        // NEW_TASK with CLEAR_TASK drops every activity in the task and starts the launcher
        // activity fresh, so Back cannot return to the screens before it.
        activity.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    /** Checkout of quote [quoteId], its result for [target]; the create-session screen hands on its zone, space or plate. */
    fun openPaymentSelection(router: Router, quoteId: Long?, target: Screen, fromCreateSession: Boolean) {
        // Only a SessionFragment target gives a zone, space or plate; any other target, or a state
        // with no value yet, leaves those extras null. Example: with both a space and a vehicle
        // chosen, the space number is sent, not the plate.
        val state = (target as? SessionFragment)?.viewModel?.state?.value
        // targetController is set to target, so the checkout controller can reach the screen that
        // opened it.
        push(router, BaseSessionConfirmController.newInstance(bundleOf(
            ControllerActivity.BUNDLE_QUOTE_ID to quoteId, ControllerActivity.BUNDLE_ZONE_ID to state?.zone?.id,
            ControllerActivity.BUNDLE_ZONE_NAME to state?.zone?.name, ControllerActivity.BUNDLE_ZONE_NUMBER to state?.zone?.number,
            ControllerActivity.BUNDLE_SPACE_OR_LPN to (state?.space?.number ?: state?.vehicle?.licensePlateNumber),
            ControllerActivity.BUNDLE_IS_WALLET_ONLY to state?.quote?.isWalletOnly(),
        )).apply { targetController = target })
    }

    /** The quote's details and price: its checkout. */
    fun openQuoteDetails(router: Router, quoteId: Long?, acceptedCards: String?, fromCreateSession: Boolean, isFullScreen: Boolean, isModal: Boolean) =
        openPaymentSelection(router, quoteId, router.backstack.last().controller, fromCreateSession)

    /** What parking free means for the quote: its checkout, at no cost. */
    fun openFeeDialog(router: Router, quoteId: Long?, isFullScreen: Boolean, isModal: Boolean, fromExtend: Boolean, fromHistory: Boolean) =
        openQuoteDetails(router, quoteId, null, true, isFullScreen, isModal)

    /** Adds a vehicle; its plate is of the region of [location]. */
    fun openAddVehicle(router: Router, location: Location, commercial: Boolean = false) = push(router, AddVehicleController.newInstance(location.state, commercial))

    /**
     * Adds a vehicle with no region and not as a commercial vehicle.
     */
    fun openAddVehicle(router: Router) = push(router, AddVehicleController.newInstance(null, false))

    /** The EV charging station of [zoneJson]. */
    fun openEvChargerSelection(router: Router, zoneUuid: String?, zoneJson: String) = router.activity!!.startActivity(
        Intent(router.activity, ControllerActivity::class.java).putExtra(ControllerActivity.CONTROLLER_KEY, Controller.EV_CHARGING_STATION_DETAILS_CONTROLLER)
            .putExtra(ControllerActivity.BUNDLE_ZONE_ID, zoneUuid).putExtra(ControllerActivity.BUNDLE_SELECTED_ZONE, zoneJson)
    )

    /** After a paid session: the question whether to review the app. */
    fun openAppReview(router: Router, sessionId: Long) = (router.activity as FragmentActivity).supportFragmentManager.beginTransaction()
        .add(android.R.id.content, AppReviewDialogFragment.newInstance(sessionId), "APP_REVIEW_DIALOG_FRAGMENT").commit()

    /**
     * A plain push with the router's default change handlers; showCountryPicker adds
     * withTransitions instead.
     */
    private fun push(router: Router, screen: Screen) = router.pushController(RouterTransaction.with(screen))
    /** The find-parking sheets: each replaces what [container] shows. */
    fun showNearbyZones(fragmentManager: FragmentManager, container: View) =
        showSheet(fragmentManager, container, NearbyZonesFragment(), "NEARBY_ZONES_FRAGMENT")

    /**
     * Like showNearbyZones, each sheet is a new fragment instance committed under its own tag.
     */
    fun showZoneDetails(fragmentManager: FragmentManager, container: View) =
        showSheet(fragmentManager, container, ZoneDetailsBottomSheetFragment(), "ZONE_DETAIL_BOTTOM_SHEET_FRAGMENT")

    fun showPoiDetails(fragmentManager: FragmentManager, container: View) =
        showSheet(fragmentManager, container, MapPoiBottomSheetFragment(), "POI_DETAIL_BOTTOM_SHEET_FRAGMENT")

    fun showOverlappingZones(fragmentManager: FragmentManager, container: View) =
        showSheet(fragmentManager, container, OverlappingZonesBottomSheetFragment(), "OVERLAPPING_ZONES_BOTTOM_SHEET_FRAGMENT")

    /**
     * replace removes the fragments in container's id and adds the new one, so only one sheet
     * shows at a time. container needs a view id that the fragment manager's host holds. commit
     * runs later, not at once, and throws if the host has already saved its state.
     */
    private fun showSheet(fragmentManager: FragmentManager, container: View, fragment: Fragment, tag: String) {
        fragmentManager.beginTransaction().replace(container.id, fragment, tag).commit()
    }

    /**
     * Builds a new Intent on every call; the new ControllerActivity uses the default launch mode,
     * with no flags.
     */
    private fun open(activity: Activity, controller: Controller) = activity.startActivity(
        Intent(activity, ControllerActivity::class.java).putExtra(ControllerActivity.CONTROLLER_KEY, controller)
    )
}
