/*
 * Stand-in for the model types of the platform's core library (cloud.priravo.sdkv3), with the
 * members the SDK uses.
 */
package cloud.priravo.sdkv3.model

import kotlinx.serialization.json.JsonObject
import java.util.UUID

enum class ActionType(val type: Int) {
    NOTIFICATION(1),
    IN_APP(2),
    DATA(3);

    companion object {
        fun fromInt(type: Int) = entries.first { it.type == type }
    }
}

/** The values of Play services' Geofence transitions. */
enum class TransitionType(val type: Int) {
    ENTER(1),
    EXIT(2),
    DWELL(4);

    companion object {
        fun fromInt(type: Int) = entries.first { it.type == type }
    }
}

data class Content(
    val subject: String,
    val body: String,
    val uri: String?,
    val imageUri: String? = null,
    val payload: JsonObject? = null,
)

data class Action(
    val actionType: ActionType,
    val delay: Int,
    val deliverAt: String?,
    val uuid: String,
    val transitionType: TransitionType,
    val expiration: String?,
    val content: Content,
    val instanceUuid: String = UUID.randomUUID().toString(),
)

data class PCLocation(
    val latitude: Double,
    val longitude: Double,
    val accuracy: Float,
    val timestamp: Long,
    val altitude: Double?,
    val verticalAccuracyMeters: Double?,
    val speed: Double?,
    val speedAccuracyMetersPerSecond: Double?,
    val bearing: Double?,
    val bearingAccuracyDegrees: Double?,
) {
    companion object
}

data class Event(
    val action: Action,
    val transitionType: TransitionType,
    val location: PCLocation?,
    val timestamp: Long,
    val triggerType: String?,
    val lifecycleState: Int,
    val locationState: Int,
)

data class CustomEvent(
    val key: String,
    val value: String,
    val locationPermission: Int,
    val foregroundState: Int,
    val location: PCLocation?,
    val timestamp: Long = System.currentTimeMillis(),
)
