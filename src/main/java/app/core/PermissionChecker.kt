/*
 * Checks runtime permissions held by the app through the application context.
 */
package app.core

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.os.Build
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PermissionChecker @Inject constructor(private val application: Application) {
    /**
     * Below Android 10 background location is not a separate permission, so fine location alone is
     * enough.
     */
    fun hasLocationPermissions() =
        hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) &&
        (
            Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
            hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        )

    /**
     * Any exception from the check counts as not granted.
     */
    fun hasPermission(permissionIdentifier: String) =
        try { application.checkCallingOrSelfPermission(permissionIdentifier) == PackageManager.PERMISSION_GRANTED }
        catch (_: Exception) { false }
}
