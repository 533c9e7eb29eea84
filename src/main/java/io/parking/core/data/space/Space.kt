package io.parking.core.data.space

data class Space(val id: Long, val number: String? = null, val zoneId: Long? = null)
