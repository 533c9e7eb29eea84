package io.parking.core.data.vehicle

data class Vehicle(val id: Long, val licensePlateNumber: String? = null, val nickname: String? = null)
