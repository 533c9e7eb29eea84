package model

import com.google.gson.annotations.SerializedName

/** The account status from the back end: whether the account is registered, its session name and status info. */
class SessionData(
    private val registered: Boolean = false,
    private val sessionName: String? = null,
    private val statusInfo: StatusInfo? = null,
) {
    fun isRegistered() = registered

    fun sessionName() = sessionName

    fun statusInfo() = statusInfo

    /** [isActive] or [flag]: the back end asks the device to register for notifications. */
    class StatusInfo(@SerializedName("active") val isActive: Boolean = false, private val flag: Boolean = false) {
        fun flag() = flag
    }
}
