/*
 * On each tick, asks the fused location provider to send updates to a pending intent from the
 * receiver factory, but only while fine location permission is granted. Any exception is logged
 * rather than thrown.
 */
package app.geofence2

import android.Manifest
import android.app.Application
import android.util.Log
import app.core.PermissionChecker
import cloud.priravo.sdk.location.PCLocationReceiver
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices

class FusedLocationRegistrar(
    val application: Application,
    private val permissionChecker: PermissionChecker
) : Listener {

    private val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(application)

    override fun onTick() {
        try {
            val locationRequest = LocationRequest.create().apply {
                smallestDisplacement = 500F // meters
                interval = 300000L          // 5 minutes
                fastestInterval = 15000L    // 15 seconds
            }
            // Without fine permission the request is skipped with no log, so no updates arrive
            // until a later tick finds the permission granted.
            if (permissionChecker.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                fusedLocationProviderClient.requestLocationUpdates(
                    locationRequest,
                    PCLocationReceiver.factory.createPendingIntent(application)
                )
            }
        } catch (e: Exception) {
            Log.e("Proxi.cloud SDK", "registerLocationUpdates: ", e)
        }
    }
}
