// Stands in for the back end's session detail calls (SessionService: stop, receipts, validation, open sessions)
// and the account's SMS alerts (UserService.updateSmsPreferences).
package io.parking.server

import clock.AppClock
import io.parking.core.data.auth.AuthService.Method
import io.parking.core.data.lineitem.LineItem
import io.parking.core.data.session.Session
import io.parking.core.data.session.SessionService
import io.parking.core.data.session.opensession.OpenSessionDetails
import io.parking.core.data.user.UserService
import io.parking.core.data.user.UserSettings
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class SessionDetailRoutes(private val server: StubServer) {
    /** Receipts mailed: the session and the address. */
    val receipts = CopyOnWriteArrayList<Pair<Long, String>>()

    /** Validation codes and the discount each gives; a code is good once. */
    val validationCodes = ConcurrentHashMap<String, Float>()
    private val usedCodes = ConcurrentHashMap.newKeySet<String>()

    private fun session(request: Request) = server.sessions.session(request.params[0].toLong())

    private fun replace(old: Session, new: Session) = new.also { server.sessions.sessions[server.sessions.sessions.indexOf(old)] = it }

    /** The user the request is of: the signed-in account's, else the guest's. */
    private fun user(request: Request) = server.auth.account(request)?.let(server.users::user) ?: server.account.user

    init {
        server.route("POST", "sessions/{id}/stop") { request ->
            val session = session(request)
            val now = AppClock.now()
            if (session.endTime?.isAfter(now) == false) throw HttpError(400, "session_ended")
            SessionService.StopResponse(replace(session, session.copy(endTime = now)), now.isBefore(session.startTime))
        }
        server.route("POST", "sessions/{id}/receipts") { request ->
            val session = session(request)
            val email = user(request).email ?: throw HttpError(400, "no_email")
            receipts += session.id to email
            server.log("receipt of session ${session.id} mailed to $email")
            null
        }
        server.route("POST", "sessions/{id}/validation") { request ->
            val session = session(request)
            val code = request.body(SessionService.ValidationBody::class.java).code
            val discount = validationCodes[code] ?: throw HttpError(400, "invalid_validation_code")
            if (!usedCodes.add(code)) throw HttpError(400, "validation_code_reuse")
            val off = minOf(discount, session.total)
            replace(session, session.copy(total = session.total - off, fees = session.fees + LineItem("validation", -off)))
        }
        server.route("GET", "open-sessions/{id}") { request ->
            val session = server.sessions.sent(server.sessions.sessions.firstOrNull { it.platformSessionId == request.params[0] } ?: throw HttpError(404, "no open session"))
            OpenSessionDetails(
                session.startTime, session.endTime?.let { OpenSessionDetails.TotalFees("%.2f".format(session.total), session.currency) },
                session.endTime, server.sessions.at(AppClock.now(), session.zone), session.entryexittype, session.zone, server.openSessions.chargingDetails(session),
                payment = server.openSessions.payment(session),
            )
        }
        server.route("PUT", "user/sms-preferences") { request ->
            val preferences = request.body(UserService.SmsPreferences::class.java)
            val account = server.auth.account(request)
            // An account signed in with its phone number keeps it.
            if (account == null) server.account.user = server.account.user.copy(phone = preferences.phone)
            else if (account.method != Method.PHONE) account.phone = preferences.phone
            server.account.user = server.account.user.copy(userSettings = UserSettings(preferences.receipts, preferences.reminders))
            user(request)
        }
    }
}
