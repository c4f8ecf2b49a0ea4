package app.geofence2

import android.location.Location

/**
 * Location callback that suspends, so it can be called from coroutines.
 */
interface LocationCallback2 {
    suspend fun onLocationChanged(location: Location, state: Int)
}
