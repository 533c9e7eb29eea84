package io.parking.core.data.session.notifications

import org.threeten.bp.OffsetDateTime

/** A reminder that session [sessionId] ends at [endTime]: due at [triggerAtMillis], [extendMinutes] before the end. */
data class SessionNotification(
    val sessionId: Long,
    val endTime: OffsetDateTime,
    val timeZone: String?,
    val triggerAtMillis: Long,
    val extendMinutes: Long = 0,
    val zoneNumber: String?
)
