/*
 * Application subclass that resets the injector's caches when the app is created and supplies a
 * default WorkManager configuration when asked.
 */
package io.parking.core

import android.app.Application
import androidx.work.Configuration
import di.Injector

/**
 * The app: sets up the injector, and gives WorkManager its configuration (it initialises on first
 * use, as the libraries' manifest providers do not run here).
 */
class ParkingApplication : Application(), Configuration.Provider {
    override fun onCreate() {
        super.onCreate()
        // Must run before any injection, because Injector reads the application set here.
        Injector.init(this)
    }

    override fun getWorkManagerConfiguration() = Configuration.Builder().build()
}
