// Stands in for the back end's settings, user and wallet services (settings.SettingsService,
// io.parking.core.data.user.UserService, io.parking.core.data.wallet.WalletService).
package io.parking.server

import io.parking.core.data.user.User
import io.parking.core.data.wallet.WalletInfo
import settings.Settings

class SettingsRoutes(server: StubServer) {
    @Volatile
    var settings = Settings(
        features = Settings.Features(isSavedSessionsEnabled = true),
        reminderThresholds = listOf(Settings.ReminderThreshold(0, 5), Settings.ReminderThreshold(3600, 15))
    )

    /** A guest until a test or the start signs one in; none: the sign-in has expired (401). */
    @Volatile
    var user: User? = User()

    @Volatile
    var walletInfo = WalletInfo()

    init {
        server.route("GET", "settings") { settings }
        server.route("GET", "user") { user ?: throw HttpError(401, "signed out") }
        server.route("GET", "wallets") { walletInfo }
    }
}
