package app.database

/**
 * A geofence being watched, keyed by requestId, centred on the given coordinates with the given
 * radius.
 */
data class ObservedGeofence(
    val requestId: String,
    val latitude: Double,
    val longitude: Double,
    val radius: Double
)
