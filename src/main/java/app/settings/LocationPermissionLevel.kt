/*
 * Maps the granted location permissions to a level code from 1 to 5. Fine location is checked
 * before coarse, and background-capable access before foreground-only.
 */
package app.settings

import android.Manifest
import android.os.Build
import app.core.PermissionChecker
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LocationPermissionLevel @Inject constructor(private val permissionChecker: PermissionChecker)
{
    fun getLocationLevel(): Int {
        // Below Android Q no separate background permission is checked, so fine location alone
        // returns 3 there. From Q on, ACCESS_BACKGROUND_LOCATION is also needed; without it the
        // next branch returns 2.
        if (permissionChecker.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || permissionChecker.hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION))) {
            return 3
        } else if (permissionChecker.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return 2
        } else if (permissionChecker.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || permissionChecker.hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION))) {
            return 5
        } else if (permissionChecker.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return 4
        } else {
            return 1
        }
    }
}
