package io.parking.core.data.vehicle

/** A vehicle of the user. */
data class Vehicle(val id: Long, val licensePlateNumber: String = "", val nickname: String? = null)
