package io.parking.core.data.session

data class Session(val id: Long)
