// Stands in for the back end's settings service (settings.SettingsService).
package io.parking.server

import settings.Settings

class SettingsRoutes(server: StubServer) {
    @Volatile
    var settings = Settings(
        features = Settings.Features(isSavedSessionsEnabled = true),
        reminderThresholds = listOf(Settings.ReminderThreshold(0, 5), Settings.ReminderThreshold(3600, 15))
    )

    init {
        server.route("GET", "settings") { settings }
    }
}
