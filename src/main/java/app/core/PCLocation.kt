/*
 * Converts a platform Location into the SDK's PCLocation, copying position, horizontal accuracy
 * and time as they are, and altitude, speed and bearing only when each comes with its accuracy.
 */
package app.core

import android.location.Location
import android.os.Build
import cloud.priravo.sdkv3.model.PCLocation

fun PCLocation.Companion.toPCLocation(location: Location): PCLocation {
    var altitude: Double? = null
    var verticalAccuracyMeters: Double? = null
    var speed: Double? = null
    var speedAccuracyMetersPerSecond: Double? = null
    var bearing: Double? = null
    var bearingAccuracyDegrees: Double? = null
    // The accuracy getters used below exist from API 26, so on older devices all six optional
    // fields stay null.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Value and accuracy are taken as a pair; a fix with altitude but no vertical accuracy
        // sends neither.
        if (location.hasAltitude() && location.hasVerticalAccuracy()) {
            altitude = location.altitude
            verticalAccuracyMeters = location.verticalAccuracyMeters.toDouble()
        }
        if (location.hasSpeed() && location.hasSpeedAccuracy()) {
            speed = location.speed.toDouble()
            speedAccuracyMetersPerSecond =
                location.speedAccuracyMetersPerSecond.toDouble()
        }
        if (location.hasBearing() && location.hasBearingAccuracy()) {
            bearing = location.bearing.toDouble()
            bearingAccuracyDegrees = location.bearingAccuracyDegrees.toDouble()
        }
    }
    return PCLocation(
        location.latitude,
        location.longitude,
        location.accuracy,
        location.time,
        altitude,
        verticalAccuracyMeters,
        speed,
        speedAccuracyMetersPerSecond,
        bearing,
        bearingAccuracyDegrees,
    )
}
