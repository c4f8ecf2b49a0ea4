/*
 * Turns a geofencing event into reported events and notifications. For each triggering geofence it
 * records the entered state in EnteredGeofenceStore and skips the geofence when that update
 * returns false. It then looks up the actions for the geofence and transition through PCShared and
 * reports one Event per distinct action. Last, it posts a notification for each action that is not
 * DATA.
 */
package geofence

import android.app.Application
import androidx.core.app.NotificationManagerCompat
import cloud.priravo.sdkv3.PCShared
import cloud.priravo.sdkv3.model.ActionType
import cloud.priravo.sdkv3.model.Event
import cloud.priravo.sdkv3.model.PCLocation
import cloud.priravo.sdkv3.model.TransitionType
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import app.core.toPCLocation
import app.geofence2.LocationCallback2
import app.lifecycle.LifecycleStateProvider
import app.settings.EnteredGeofenceStore
import app.settings.LocationPermissionLevel
import app.util.IndexHelper
import app.wiring.NotificationHelper
import javax.inject.Inject

class GeofenceTransitionHandler @Inject constructor(
    private val lifecycleStateProvider: LifecycleStateProvider,
    private val locationPermissionLevel: LocationPermissionLevel,
    private val notificationCreator: NotificationHelper,
    private val notificationManagerCompat: NotificationManagerCompat,
    private val enteredGeofencesStorage: EnteredGeofenceStore,
    private val pcGeofenceManager: LocationCallback2,
    application: Application,
) {
    suspend fun handleGeofenceEvent(event: GeofencingEvent) {
        val transition = event.geofenceTransition
        // An event without a triggering location or without a geofence list is dropped entirely.
        val location = event.triggeringLocation ?: return

        for (triggeringGeofence in event.triggeringGeofences ?: return) {
            // Dwell counts as entering for the stored state, and every other transition counts as
            // leaving.
            val isEnter = transition == Geofence.GEOFENCE_TRANSITION_ENTER || transition == Geofence.GEOFENCE_TRANSITION_DWELL

            val geofenceId = triggeringGeofence.requestId

            if (!enteredGeofencesStorage.updateEntered(geofenceId, isEnter)) {
                continue
            }

            val actions = PCShared.getActionsForTrigger(geofenceId, transition)

            // Actions that share a uuid within this geofence's list are reported and notified only
            // once.
            val distinctActions = actions.distinctBy { it.uuid }

            distinctActions.forEach { action ->
                val pcLocation = PCLocation.toPCLocation(location)

                PCShared.reportEvent(
                    Event(
                        action,
                        TransitionType.fromInt(transition),
                        pcLocation,
                        pcLocation.timestamp,
                        geofenceId,
                        IndexHelper.decrement(lifecycleStateProvider.getForegroundState()),
                        IndexHelper.decrement(locationPermissionLevel.getLocationLevel())
                    )
                )
            }

            // Only this geofence's actions are notified, so later geofences do not send them again.
            distinctActions.forEach {
                if (it.actionType != ActionType.DATA) {
                    val notification = notificationCreator.buildNotification(it)
                    // The notification id is the action uuid's hashCode, so a later notification
                    // for the same action replaces the one already shown instead of adding
                    // another.
                    notificationManagerCompat.notify(it.uuid.hashCode(), notification)
                }
            }

        }
    }
}
