/*
 * Models a vehicle. Only id is required, and the plate defaults to empty.
 */
package io.parking.core.data.vehicle

/** A vehicle of the user. */
data class Vehicle(val id: Long, val licensePlateNumber: String = "", val nickname: String? = null, val jurisdiction: Jurisdiction? = null)

/** Where a plate was issued: [state] is its region code ("NC"). */
data class Jurisdiction(val state: String) {
    /**
     * Uppercases independent of locale: "nc" gives "NC".
     */
    fun toFormattedStateInitials() = state.uppercase()
}
