// Stands in for the back end's sign-in service (io.parking.core.data.auth.AuthService): codes are
// kept here and written to the log instead of being texted, called or mailed.
package io.parking.server

import io.parking.core.data.auth.AuthService
import io.parking.core.data.auth.AuthService.Method
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.random.Random

class AuthRoutes(private val server: StubServer) {
    /** An account, known by how it signs in; registered once it accepted the terms and has its names. */
    class Account(val id: Long, val method: Method, val contact: String) {
        var firstName: String? = null
        var lastName: String? = null
        var email: String? = if (method == Method.EMAIL) contact else null
        var phone: String? = if (method == Method.PHONE) contact else null
        val accepted = ConcurrentHashMap.newKeySet<Long>()
    }

    /** Accounts by sign-in contact ("PHONE:+14155550123"). */
    val accounts = ConcurrentHashMap<String, Account>()

    /** The last code sent to each contact, until it is used. */
    val codes = ConcurrentHashMap<String, String>()
    private val tokens = ConcurrentHashMap<String, Account>()
    private val ids = AtomicLong()

    init {
        server.route("POST", "auth/code") {
            val body = it.body(AuthService.CodeRequest::class.java)
            val key = key(body.method, body.value) ?: throw HttpError(422, "invalid ${body.method}")
            val code = codes.getOrPut(key) { "%06d".format(Random.nextInt(1_000_000)) }
            server.log("sign-in code for ${body.value} (${body.channel}): $code")
            null
        }
        server.route("POST", "auth/verify") {
            val body = it.body(AuthService.Verification::class.java)
            val key = key(body.method, body.value)
            if (key == null || codes[key] != body.code) throw HttpError(401, "wrong code")
            codes.remove(key)
            val account = accounts.getOrPut(key) { Account(ids.incrementAndGet(), body.method, key.substringAfter(':')) }
            val token = UUID.randomUUID().toString()
            tokens[token] = account
            AuthService.Credentials(token, account.id, !server.users.isRegistered(account))
        }
        server.route("POST", "auth/logout") { tokens.remove(it.token); null }
    }

    /** The account signed in with the request's token, if any. */
    fun account(request: Request) = request.token?.let { tokens[it] }

    /** Removes the account and signs it out everywhere. */
    fun delete(account: Account) {
        accounts.values.remove(account)
        tokens.values.removeAll { it == account }
    }

    /** A phone number reduced to "+" and its digits (a US number without country code gets +1), or a lower-case email. */
    fun key(method: Method, value: String): String? = when (method) {
        Method.PHONE -> value.filter(Char::isDigit).takeIf { it.length >= 10 }
            ?.let { if (value.trim().startsWith("+")) "+$it" else if (it.length == 10) "+1$it" else "+$it" }
        Method.EMAIL -> value.trim().lowercase().takeIf { Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(it) }
    }?.let { "$method:$it" }
}
