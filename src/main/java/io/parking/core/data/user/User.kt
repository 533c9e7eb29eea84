/*
 * Models the account and its gate token, and maps the type text to a UserType.
 */
package io.parking.core.data.user

/**
 * The signed-in user; a guest has no id. [paypalId] is the linked PayPal account, if any; gatedToken opens gates
 * where gated access is on; [type] is how the account signs in (a [UserType] name).
 */
data class User(
    val id: Long? = null,
    val email: String? = null,
    val paypalId: Long? = null,
    val gatedToken: GatedToken? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val phone: String? = null,
    val type: String? = null,
    val userSettings: UserSettings = UserSettings(),
)

/** userToken is shown as a QR code at the gate. */
data class GatedToken(val userToken: String? = null)

enum class UserType { PHONE, EMAIL }

/**
 * Matches type to a constant name exactly: "EMAIL" gives EMAIL, while "email", an unknown name or
 * null gives null.
 */
val User.userType: UserType? get() = UserType.values().firstOrNull { it.name == type }
