/*
 * Asks the Mapbox permissions manager whether location permissions are granted.
 */
package permission

import android.content.Context
import com.mapbox.android.core.permissions.PermissionsManager

object PermissionHelper {
    fun hasLocationPermission(context: Context) = PermissionsManager.areLocationPermissionsGranted(context)
}
