// Stands in for the fused location client of Google Play services location (it needs the Play services app, which
// does not run here): it answers from android.location.LocationManager.
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object LocationServices {
    fun getFusedLocationProviderClient(activity: Activity) = FusedLocationProviderClient(activity)
}

object Priority {
    const val PRIORITY_HIGH_ACCURACY = 100
}

class FusedLocationProviderClient(private val context: Context) {
    /** The newest last known location of the enabled providers, or null. */
    @get:SuppressLint("MissingPermission")
    val lastLocation: Task<Location>
        get() {
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return Tasks.forResult(manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time })
        }

    /**
     * Gives the last known fix, ignoring priority and token; Play services requests a fresh one.
     */
    fun getCurrentLocation(priority: Int, cancellationToken: CancellationToken): Task<Location> = lastLocation
}
