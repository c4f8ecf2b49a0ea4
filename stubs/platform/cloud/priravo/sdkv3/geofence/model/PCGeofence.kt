/*
 * Stand-in for the geofence model of the platform's core library (cloud.priravo.sdkv3).
 */
package cloud.priravo.sdkv3.geofence.model

import cloud.priravo.sdkv3.PCShared

class PCGeofence(
    val identifier: String,
    val latitude: Double,
    val longitude: Double,
    val radius: Double,
    val dwell: Long,
) {
    /** The geofence of this id in the layout that PCShared keeps. */
    constructor(identifier: String) : this(PCShared.geofence(identifier))

    private constructor(kept: PCGeofence) : this(kept.identifier, kept.latitude, kept.longitude, kept.radius, kept.dwell)
}
