/*
 * The settings the back end returns. Every field has a default, so Settings() stands for settings
 * not yet loaded, which is how SettingsRepository uses it. The default reminder threshold, 0
 * seconds and 15 minutes, reminds any session 15 minutes before it ends.
 */
package settings

import config.LongSessionWarning
import io.parking.core.data.zone.cpolocation.LanguageAndText

/** The app's settings from the back end. */
data class Settings(
    val features: Features = Features(),
    val disclaimers: Disclaimers? = null,
    val isFindParkingEnabled: Boolean = false,
    val findParkingTitle: String? = null,
    val emptyStateMessages: List<LanguageAndText>? = null,
    /** Zones whose past sessions are offered as quick parks; none: all. */
    val lorvoTorZoneIds: List<Long>? = null,
    val reminderThresholds: List<ReminderThreshold> = listOf(ReminderThreshold()),
    /** Wallet offers show the payment method they would be paid with. */
    val displayPaymentMethods: Boolean? = null
) {
    /**
     * Flags default to false and optional values to null, so a missing feature reads as disabled.
     */
    data class Features(
        val isEvChargingEnabled: Boolean = false,
        val isSavedSessionsEnabled: Boolean = false,
        val isGatedAccessEnabled: Boolean = false,
        val isWalletRequired: Boolean = false,
        val isWalletRecommended: Boolean = false,
        /** Zone numbers where EV charging needs no parking session, comma separated. */
        val requiredParkingZoneNumbers: String? = null,
        val carouselMode: String? = null,
        val requiresEvChargingFlow: Boolean = false,
        /** A past session offers to park there again (a new quote) and to be saved as a quick park. */
        val isParkHereAgainEnabled: Boolean = false,
        /** An active session offers to call roadside help. */
        val isCurbsideSosEnabled: Boolean = false,
        /** A quick park keeps a session's first bought duration, not its extended one. */
        val useInitialPurchasedEndTime: Boolean = false,
        val longSessionWarnings: LongSessionWarnings? = null
    )

    /**
     * Wraps the warning list, which may itself be null.
     */
    data class LongSessionWarnings(val warnings: List<LongSessionWarning>? = null)

    /** Whether a disclaimer is confirmed before a quick park or a new session. */
    data class Disclaimers(val showOnLorvoTor: Boolean = false, val showOnCreateSession: Boolean = false)

    /** Sessions longer than [sessionDuration] seconds are reminded [reminderMinutes] before they end. */
    data class ReminderThreshold(val sessionDuration: Long = 0, val reminderMinutes: Long = 15)
}
