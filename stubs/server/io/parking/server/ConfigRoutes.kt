// Stands in for the back end's download of the app's version configuration (version_config.json).
package io.parking.server

import app.model.VersionConfig
import java.util.concurrent.atomic.AtomicInteger

class ConfigRoutes(server: StubServer) {
    @Volatile
    var configs = listOf(VersionConfig("android", "2.0", "2.3"))

    val downloads = AtomicInteger()

    init {
        server.route("GET", "version_config.json") { downloads.incrementAndGet(); configs }
    }
}
