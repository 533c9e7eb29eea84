// Stands in for the back end's user and terms services (io.parking.core.data.user.UserService,
// io.parking.core.data.termsconditions.TermsService), for the account signed in with the request's token.
package io.parking.server

import io.parking.core.data.auth.AuthService.Method
import io.parking.core.data.termsconditions.TermsAndConditions
import io.parking.core.data.termsconditions.TermsService
import io.parking.core.data.user.UserService
import io.parking.server.AuthRoutes.Account

class UserRoutes(private val server: StubServer) {
    /** The documents to accept; no content: the app shows its own copies. */
    @Volatile
    var terms = listOf(TermsAndConditions(1, "Terms of Service", null), TermsAndConditions(2, "Privacy Policy", null))

    init {
        server.route("PUT", "user") {
            val account = account(it)
            val updates = it.body(UserService.UserUpdates::class.java)
            for ((method, value) in listOf(Method.PHONE to updates.phone, Method.EMAIL to updates.email)) {
                if (value.isNullOrEmpty()) continue
                val owner = server.auth.accounts[server.auth.key(method, value) ?: throw HttpError(422, "invalid $method")]
                if (owner != null && owner != account) throw HttpError(409, "$value belongs to another account")
            }
            account.firstName = updates.firstName
            account.lastName = updates.lastName
            if (account.method != Method.PHONE) account.phone = updates.phone
            if (account.method != Method.EMAIL) account.email = updates.email
            user(account)
        }
        server.route("DELETE", "user") { server.auth.delete(account(it)); null }
        server.route("GET", "terms") { terms }
        server.route("POST", "terms/accept") {
            account(it).accepted += it.body(TermsService.Acceptance::class.java).ids
            null
        }
    }

    fun isRegistered(account: Account) =
        !account.firstName.isNullOrBlank() && !account.lastName.isNullOrBlank() && terms.all { it.id in account.accepted }

    private fun account(request: Request) = server.auth.account(request) ?: throw HttpError(401, "not signed in")

    /** The account's user; its payment links are the server's one [AccountRoutes.user]'s. */
    fun user(account: Account) = server.account.user.copy(
        id = account.id, email = account.email, firstName = account.firstName, lastName = account.lastName, phone = account.phone,
        type = account.method.name,
    )
}
