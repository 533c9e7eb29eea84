package io.parking.core.data.user

/** The signed-in user; [paypalId] is the linked PayPal account, if any. */
data class User(val id: Long = 0, val email: String? = null, val paypalId: Long? = null)
