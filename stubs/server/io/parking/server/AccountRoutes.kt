// Stands in for the back end's account service (io.parking.core.data.account.AccountService) and its user (UserService.getUser).
package io.parking.server

import io.parking.core.data.account.AccountService
import io.parking.core.data.user.User
import java.util.concurrent.CopyOnWriteArrayList
import model.SessionData

class AccountRoutes(private val server: StubServer) {
    /** What account/status answers without a signed-in account: a guest until a test or the start sets another. */
    @Volatile
    var status = SessionData()

    val devices = CopyOnWriteArrayList<AccountService.DeviceBody>()

    /** The user without a signed-in account. */
    @Volatile
    var user = User()

    init {
        server.route("GET", "account/status") { request ->
            server.auth.account(request)?.let { SessionData(registered = server.users.isRegistered(it)) } ?: status
        }
        server.route("POST", "devices") {
            devices += it.body(AccountService.DeviceBody::class.java)
            null
        }
        server.route("GET", "user") { request -> server.auth.account(request)?.let(server.users::user) ?: user }
    }
}
