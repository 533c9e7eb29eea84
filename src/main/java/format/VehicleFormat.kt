package format

import io.parking.core.data.vehicle.Vehicle

/** The plate, after the vehicle's nickname when it has one. */
fun Vehicle.displayName() = nickname?.let { "$it · $licensePlateNumber" } ?: licensePlateNumber
