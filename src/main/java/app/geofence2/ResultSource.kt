package app.geofence2

import android.location.Location

/**
 * Source of the device's location.
 */
interface ResultSource {
    fun fetch(): Result<Location?>
}
