// Stands in for com.mapbox.android.core.permissions.PermissionsManager of the Mapbox SDK (not served).
package com.mapbox.android.core.permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

object PermissionsManager {
    /** Fine or coarse location is granted. */
    fun areLocationPermissionsGranted(context: Context) =
        listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
}
