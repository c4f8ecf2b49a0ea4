/*
 * Holds a fence's request id, center coordinates and radius.
 */
package app.database

data class ObservedGeofence(
    @JvmField val requestId: String,
    @JvmField val latitude: Double,
    @JvmField val longitude: Double,
    @JvmField val radius: Double
)
