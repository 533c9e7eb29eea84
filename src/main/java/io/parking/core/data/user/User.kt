package io.parking.core.data.user

/**
 * The signed-in user; a guest has no id. [paypalId] is the linked PayPal account, if any; gatedToken opens gates
 * where gated access is on.
 */
data class User(val id: Long? = null, val email: String? = null, val paypalId: Long? = null, val gatedToken: GatedToken? = null)

/** userToken is shown as a QR code at the gate. */
data class GatedToken(val userToken: String? = null)
