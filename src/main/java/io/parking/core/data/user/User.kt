package io.parking.core.data.user

/** The signed-in user; [paypalId] is the linked PayPal account, if any. */
data class User(val paypalId: Long? = null)
