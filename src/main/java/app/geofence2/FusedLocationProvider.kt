/*
 * Gets a device location from the fused location client, preferring a fresh fix and falling back
 * to the cached last location. Each lookup blocks the calling thread for up to 10 seconds.
 * Tasks.await throws when called on the main thread, and fetch turns that into a failure.
 */
package app.geofence2

import android.app.Application
import android.location.Location
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.Granularity
import com.google.android.gms.location.LastLocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.Tasks
import app.core.isUsableLocation
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class FusedLocationProvider(application: Application) : ResultSource {
    private val fusedClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(application)

    /**
     * Returns success with a location or with null. Timeouts do not become failure, but other
     * exceptions, such as a failed task, do.
     */
    override fun fetch(): Result<Location?> {
        return try {
            val current = fusedClient.getCurrentLocation(Priority.PRIORITY_BALANCED_POWER_ACCURACY, null)
            val currentLoc = try {
                Tasks.await(current, 10, TimeUnit.SECONDS)
            } catch (e: TimeoutException) {
                null
            }
            // A current fix is returned only when isUsableLocation accepts it. A timeout, a null
            // fix or a rejected fix falls through to the last-location request.
            if (currentLoc?.let(::isUsableLocation) == true) return Result.success(currentLoc)

            val request = LastLocationRequest.Builder()
                .setGranularity(Granularity.GRANULARITY_FINE)
                .build()
            val last = fusedClient.getLastLocation(request)
            val lastLoc = try {
                Tasks.await(last, 10, TimeUnit.SECONDS)
            } catch (e: TimeoutException) {
                null
            }
            // The last location is returned without the isUsableLocation check and is null after a
            // timeout.
            Result.success(lastLoc)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
