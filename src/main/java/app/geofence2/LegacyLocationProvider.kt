/*
 * Reads the platform LocationManager's last known location and keeps it only when isUsableLocation
 * accepts it.
 */
package app.geofence2

import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Build
import app.core.isUsableLocation

class LegacyLocationProvider(private val application: Application) : ResultSource {
    override fun fetch(): Result<Location?> {
        return try {
            val manager = application.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Android 12 (S) and later reads the platform fused provider, and earlier versions
            // read the network provider.
            val provider = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) "fused" else LocationManager.NETWORK_PROVIDER
            val location = manager.getLastKnownLocation(provider)
            Result.success(if (location?.let(::isUsableLocation) == true) location else null)
        } catch (e: Exception) {
            // Any exception, such as a missing permission, yields success with null, so this
            // source never reports failure.
            Result.success(null)
        }
    }
}
