/*
 * Answers two flags. isInOpenSession stays null, not false, when open was not given, so callers
 * get three states.
 */
package io.parking.core.data.session

/** Whether the user has a parking session running ([active]) or is in an open one, gated or EV charging ([open]). */
class SessionStatus(private val active: Boolean = false, private val open: Boolean? = null) {
    fun hasActiveSession() = active

    fun isInOpenSession() = open
}
