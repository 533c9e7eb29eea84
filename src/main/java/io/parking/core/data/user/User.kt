package io.parking.core.data.user

data class User(val id: Long = 0, val email: String? = null)
