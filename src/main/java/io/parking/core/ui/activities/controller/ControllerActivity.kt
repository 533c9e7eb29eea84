/*
 * Runs a Conductor router inside a bare FrameLayout and makes one controller its root, chosen from
 * the intent. On recreation the router restores its own backstack from savedInstanceState, so a
 * controller is built only on the first creation. Activity results and back presses are handed to
 * the router, which passes them to its controllers. Arguments travel as intent extras, read
 * through the constants in the companion object.
 */
package io.parking.core.ui.activities.controller

import account.sms.SmsPreferencesController
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import E7.EditWalletController
import app.opensession.EvChargingController
import app.opensession.GatedParkingController
import app.payments.PaymentListFragment
import app.session.detail.SessionDetailController
import app.getstarted.SocialGetStarted
import app.profile.ProfileController
import app.terms.TermsAndConditionsController
import app.wallet.payment.WalletFragment
import base.BaseActivity
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import history.ParkingHistoryController
import io.parking.core.R
import parking.zone.state.SessionFragment
import payment.session.BaseSessionConfirmController

/**
 * Hosts the Conductor controllers: the root is the controller named by the CONTROLLER_KEY extra,
 * built with its own newInstance arguments from the BUNDLE_* extras. A missing or unknown key closes
 * the activity at once.
 */
class ControllerActivity : BaseActivity() {
    override val navigationTag = "controller_navigation"

    /**
     * Set in onCreate before anything else uses it; Android calls onActivityResult and
     * onBackPressed only after onCreate.
     */
    private lateinit var router: Router

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Conductor keys the routers it restores by container id, so the fixed id lets the same
        // router reattach after recreation.
        val container = FrameLayout(this).apply { id = R.id.controller_container }
        setContentView(container)
        // On recreation this reattaches the saved backstack; on a fresh start it is empty.
        router = Conductor.attachRouter(this, container, savedInstanceState)
        // After recreation a root already exists; building one again would stack a second copy of
        // the screen.
        if (!router.hasRootController()) {
            // A missing extra, or one that is not a Controller, gives null; the when then falls to
            // else and returns null. A missing extras Bundle becomes an empty one, so the getters
            // below return their defaults.
            val root = createController(intent.getSerializableExtra(CONTROLLER_KEY) as? Controller, intent.extras ?: Bundle())
            // With no controller to show, the activity closes at once instead of showing an empty
            // container.
            if (root == null) finish() else router.setRoot(RouterTransaction.with(root))
        }
    }

    /** Results of screens started outside the router (Google Pay) go to the controllers that registered for them. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The router passes the result to the controllers that registered for this requestCode.
        router.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // handleBack is false when no controller handles the press and there is nothing to pop, so
        // the default behaviour then closes the activity.
        if (!router.handleBack()) super.onBackPressed()
    }

    /** The controller for [key], its arguments taken from the BUNDLE_* extras. */
    private fun createController(key: Controller?, extras: Bundle): com.bluelinelabs.conductor.Controller? = when (key) {
        Controller.PARKING_HISTORY_CONTROLLER -> ParkingHistoryController()
        Controller.PAYMENT_METHODS_CONTROLLER -> PaymentListFragment.newInstance(selectedMethod = null)
        // get(...) as? Long is null when the id is absent or stored as another type (an Int, say),
        // unlike getLong, which would give 0. Absent booleans read as false.
        Controller.SESSION_DETAIL_CONTROLLER -> SessionDetailController.newInstance(
            extras.get(BUNDLE_SESSION_ID) as? Long, extras.getString(BUNDLE_PLATFORM_SESSION_ID), false,
            extras.getBoolean(BUNDLE_IS_APP_USING_V3_RATEPICKER), extras.getBoolean(BUNDLE_IS_OPEN_SESSION)
        )
        // getLong gives 0 when BUNDLE_SESSION_ID is absent.
        Controller.SMS_PREFERENCES_CONTROLLER -> SmsPreferencesController.newInstance(extras.getLong(BUNDLE_SESSION_ID))
        Controller.CREATE_SESSION_CONTROLLER -> SessionFragment(extras)
        // The first Bundle found wins: the QUICK_PARK_BUNDLE_KEY Bundle, else the
        // ADD_TIME_BUNDLE_KEY Bundle, else all of the extras. For example, an intent carrying only
        // ADD_TIME_BUNDLE_KEY passes that inner Bundle on.
        Controller.CONFIRM_PAYMENT_CONTROLLER, Controller.ADD_TIME_CONTROLLER ->
            BaseSessionConfirmController.newInstance(extras.getBundle(QUICK_PARK_BUNDLE_KEY) ?: extras.getBundle(ADD_TIME_BUNDLE_KEY) ?: extras)
        Controller.LOGIN_CONTROLLER -> SocialGetStarted.newInstance(fbAvailable = false)
        Controller.TERMS_CONTROLLER -> TermsAndConditionsController.newInstance()
        // The profile screen (no arguments) shows the account's data; the set-up is for new accounts.
        Controller.PROFILE_CONTROLLER -> if (extras.getBoolean(BUNDLE_ONBOARDING)) ProfileController.newInstance(true) else ProfileController()
        // A wallet's details, or buying (topping up) a wallet.
        Controller.WALLET_CONTROLLER ->
            if (extras.containsKey(BUNDLE_WALLET_ID)) EditWalletController.newInstance(extras.getLong(BUNDLE_WALLET_ID), false) else WalletFragment.createInstance()
        // Gated parking (its onboarding with BUNDLE_ONBOARDING); EV charging at any station, or at the one of BUNDLE_SELECTED_ZONE.
        Controller.GATED_PARKING_CONTROLLER -> GatedParkingController(extras)
        // Both keys build the same controller, which tells the two cases apart from the extras it
        // receives.
        Controller.EV_CHARGING_CONTROLLER, Controller.EV_CHARGING_STATION_DETAILS_CONTROLLER -> EvChargingController(extras)
        else -> null
    }

    companion object {
        /**
         * The intent extra that holds a Controller enum value, read in onCreate.
         */
        const val CONTROLLER_KEY = "CONTROLLER_KEY"
        const val QUICK_PARK_BUNDLE_KEY = "QUICK_PARK_BUNDLE_KEY"
        const val ADD_TIME_BUNDLE_KEY = "ADD_TIME_BUNDLE_KEY"
        /**
         * Read as a nullable Long for session detail, but with getLong (0 when absent) for SMS
         * preferences.
         */
        const val BUNDLE_SESSION_ID = "BUNDLE_SESSION_ID"
        const val BUNDLE_PLATFORM_SESSION_ID = "BUNDLE_PLATFORM_SESSION_ID"
        const val BUNDLE_IS_OPEN_SESSION = "BUNDLE_IS_OPEN_SESSION"
        const val BUNDLE_IS_APP_USING_V3_RATEPICKER = "BUNDLE_IS_APP_USING_V3_RATEPICKER"
        const val BUNDLE_SELECTED_ZONE = "BUNDLE_SELECTED_ZONE"
        const val BUNDLE_EV_ONLY_ZONES = "BUNDLE_EV_ONLY_ZONES"
        /**
         * Of the keys from here on, createController itself reads only BUNDLE_WALLET_ID and
         * BUNDLE_ONBOARDING; the rest can reach the controllers built here only inside the Bundles
         * handed whole to SessionFragment, BaseSessionConfirmController, GatedParkingController
         * and EvChargingController.
         */
        const val BUNDLE_QUOTE_ID = "BUNDLE_QUOTE_ID"
        const val BUNDLE_ZONE_ID = "BUNDLE_ZONE_ID"
        const val BUNDLE_ZONE_NUMBER = "BUNDLE_ZONE_NUMBER"
        const val BUNDLE_ZONE_NAME = "BUNDLE_ZONE_NAME"
        const val BUNDLE_SPACE_OR_LPN = "BUNDLE_SPACE_OR_LPN"
        const val BUNDLE_ZONE_SMS_ENABLED = "BUNDLE_ZONE_SMS_ENABLED"
        const val BUNDLE_LOCATION_TYPE = "BUNDLE_LOCATION_TYPE"
        const val BUNDLE_IS_COMMERCIAL_ZONE_SELECTED = "BUNDLE_IS_COMMERCIAL_ZONE_SELECTED"
        const val BUNDLE_IS_WALLET_ONLY = "BUNDLE_IS_WALLET_ONLY"
        const val BUNDLE_WALLET_ID = "BUNDLE_WALLET_ID"
        const val BUNDLE_ONBOARDING = "BUNDLE_ONBOARDING"

        /** The screens ControllerActivity opens (the CONTROLLER_KEY extra). */
        enum class Controller {
            /**
             * Java serializes enum values by name, so the extra carries the constant's name;
             * renaming a constant changes what old intents resolve to.
             */
            SESSION_DETAIL_CONTROLLER, CREATE_SESSION_CONTROLLER, CONFIRM_PAYMENT_CONTROLLER, ADD_TIME_CONTROLLER,
            EV_CHARGING_STATION_DETAILS_CONTROLLER, EV_CHARGING_CONTROLLER, GATED_PARKING_CONTROLLER,
            PARKING_HISTORY_CONTROLLER, PROFILE_CONTROLLER, PAYMENT_METHODS_CONTROLLER, WALLET_CONTROLLER,
            SMS_PREFERENCES_CONTROLLER, TERMS_CONTROLLER, LOGIN_CONTROLLER
        }
    }
}
