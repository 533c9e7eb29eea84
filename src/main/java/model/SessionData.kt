/*
 * The account status model. Its fields are read through plain getter methods, and only the active
 * field of StatusInfo carries a Gson SerializedName. The default values apply when the object is
 * built in Kotlin code.
 */
package model

import com.google.gson.annotations.SerializedName

/** The account status from the back end: whether the account is registered, its session name and status info. */
class SessionData(
    private val registered: Boolean = false,
    private val sessionName: String? = null,
    private val statusInfo: StatusInfo? = null,
    /** Whether nearby zones are offered when starting a session. */
    val isNearbyEnabled: Boolean = true,
) {
    /**
     * False by default, so data built without this value counts as an unregistered account;
     * PagerViewModel and onTermsAccepted read it this way.
     */
    fun isRegistered() = registered

    fun sessionName() = sessionName

    fun statusInfo() = statusInfo

    /**
     * [isActive] or [flag]: the back end asks the device to register for notifications. [locationRequired]:
     * zones are entered as text (searched near the device) rather than as numbers; null leaves it to the device.
     * [paymentType] ("wallet" or "card"), [autoReload], [autoCharge]: how the account pays its open sessions.
     */
    class StatusInfo(
        @SerializedName("active") val isActive: Boolean = false, private val flag: Boolean = false, val locationRequired: Boolean? = null,
        val paymentType: String? = null, val autoReload: Boolean? = null, val autoCharge: Boolean? = null,
    ) {
        /**
         * flag is private, so this accessor is the only way to read it from outside.
         */
        fun flag() = flag
    }
}
