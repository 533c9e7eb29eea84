package io.parking.core.data.space

import io.parking.core.data.zone.Notification

/** A parking space of a zone; [spacePolicy] is its rules' text. */
data class Space(
    val id: Long,
    val number: String = "",
    val zoneId: Long? = null,
    val isOpen: Boolean = true,
    val spacePolicy: String? = null,
    val notifications: List<Notification>? = null,
)
