/*
 * Tracks which geofences the device is inside by acting as a fused-location LocationCallback. Each
 * location result starts a background coroutine that asks PCShared for nearby geofence identifiers
 * and then reconciles them under a mutex. Reconciliation drops stored entries that are no longer
 * nearby. It then records a fresh UUID for each nearby geofence whose radius contains the location
 * and saves the map to SharedPreferences as JSON. A new entry reports an ENTER event for each
 * distinct action and posts notifications for actions that are not DATA. The map is read back from
 * preferences when the handler is constructed.
 */
package app.geofence

import android.app.Application
import android.content.SharedPreferences
import android.location.Location
import androidx.core.app.NotificationManagerCompat
import app.core.JsonConverter
import app.core.PermissionChecker
import app.core.toPCLocation
import app.lifecycle.LifecycleStateProvider
import app.settings.EnteredGeofenceStore
import app.settings.LocationPermissionLevel
import app.util.IndexHelper
import app.wiring.NotificationHelper
import cloud.priravo.sdkv3.PCShared
import cloud.priravo.sdkv3.geofence.model.PCGeofence
import cloud.priravo.sdkv3.model.Action
import cloud.priravo.sdkv3.model.ActionType
import cloud.priravo.sdkv3.model.Event
import cloud.priravo.sdkv3.model.PCLocation
import cloud.priravo.sdkv3.model.TransitionType
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.gson.reflect.TypeToken
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class GeofenceHandler @Inject constructor(
        val application: Application,
        val sharedPreferences: SharedPreferences,
        val jsonParser: JsonConverter,
        val permissionChecker: PermissionChecker,
        val enteredGeofencesStorage: EnteredGeofenceStore,
        val lifecycleStateProvider: LifecycleStateProvider,
        val locationPermissionLevel: LocationPermissionLevel,
        val notificationCreator: NotificationHelper,
        val notificationManagerCompat: NotificationManagerCompat
) : LocationCallback() {

    val locationClient = LocationServices.getFusedLocationProviderClient(application)

    /**
     * The subclass keeps the generic HashMap<String, String> type at runtime, so the JSON
     * converter can rebuild the stored map.
     */
    class EnteredGeofencesToken : TypeToken<HashMap<String, String>>()

    /**
     * Keys are geofence identifiers and values are the UUID created when that geofence was
     * entered. The map is only changed inside reconciliation, which always runs under
     * reconcileLock.
     */
    private val enteredGeofences = loadEnteredGeofences()

    /** Updates arrive on different threads; one reconciliation runs at a time. */
    private val reconcileLock = Mutex()

    override fun onLocationResult(locationResult: LocationResult) {
        // A result without a last location is ignored.
        val location = locationResult.lastLocation ?: return

        // GlobalScope ties this work to no component, so it is not cancelled with one.
        GlobalScope.launch {
            // Identifiers go into a set, so duplicates collapse and the membership checks below
            // are set lookups.
            PCShared.getNearestGeofences(location.latitude, location.longitude, 100).map { it.identifier }.toSet().let { geoList ->
                reconcileLock.withLock { reconcileEnteredGeofences(location, geoList) }
            }
        }
    }


    private fun loadEnteredGeofences(): HashMap<String, String> {
        val json = sharedPreferences.getString(FOREGROUND_ENTERED_SET, null)
        // A missing or empty stored string, or JSON the converter turns into null, gives an empty
        // map.
        if (json.isNullOrEmpty()) {
            return HashMap()
        }
        return jsonParser.fromJsonOrJsonNull(json,
                EnteredGeofencesToken().type)
                ?: HashMap()
    }

    /**
     * Pruning runs before entering. A geofence that drops out of the nearby set and later returns
     * therefore gets a new UUID and can fire another enter.
     */
    private suspend fun reconcileEnteredGeofences(location: Location, geofences: Set<String>) {
        // drop entered geofences that are no longer among the nearby ones
        enteredGeofences.keys.toList().forEach { geofenceId ->
            if(geofenceId !in geofences) {
                // The loop walks a copy of the keys taken before any removal, so removing here
                // does not disturb the iteration.
                enteredGeofences.remove(geofenceId)
            }
        }

        // report an enter for nearby geofences that contain the location and were not entered yet
        geofences.forEach { geofenceId ->
            val pcGeofence = PCGeofence(geofenceId)
            // This one-element array receives the distance in meters from distanceBetween.
            val results = floatArrayOf(0.0f)
            Location.distanceBetween(pcGeofence.latitude, pcGeofence.longitude, location
                    .latitude, location.longitude, results)
            // For example, a distance of 80 against a radius of 100 counts as inside. A distance
            // of 120 is skipped, and the geofence stays unentered for now.
            if (results[0] <= pcGeofence.radius) {
                val existing = enteredGeofences[pcGeofence.identifier]
                // Only a geofence with no stored entry fires, so repeated results while inside
                // produce no further enters.
                if (existing.isNullOrEmpty()) {
                    val entryUUID = UUID.randomUUID().toString()
                    enteredGeofences[pcGeofence.identifier] = entryUUID
                    // The map is saved before onGeofenceEntered runs, so the stored copy already
                    // holds this entry when events are reported.
                    persistEnteredGeofences()
                    onGeofenceEntered(pcGeofence, location)
                }
            }
        }
    }

    private fun persistEnteredGeofences() {
        // persist a map where key is ID of the geofence and value is an instance uuid that was used to generate enter
        sharedPreferences.edit().putString(FOREGROUND_ENTERED_SET, jsonParser.jsonOrEmpty(enteredGeofences)).apply()

    }

    private suspend fun onGeofenceEntered(geofence: PCGeofence, location: Location) {
        // If the store's updateEntered returns false, processing stops here: no events and no
        // notifications.
        if (!enteredGeofencesStorage.updateEntered(geofence.identifier, true)) {
            return
        }

        val actions = PCShared.getActionsForTrigger(geofence.identifier, TransitionType.ENTER.type)

        val uniqueActions = activateActionsOnce(actions)

        var postProcessedActions: MutableSet<Action> = HashSet()
        uniqueActions.forEach { action: Action ->
            val pcLocation = PCLocation.toPCLocation(location)
            // Each event carries the same location, its timestamp and the geofence identifier.
            val event = Event(action, TransitionType.ENTER, pcLocation, pcLocation.timestamp, geofence.identifier, IndexHelper.decrement(lifecycleStateProvider.getForegroundState()), IndexHelper.decrement(locationPermissionLevel.getLocationLevel()))
            PCShared.reportEvent(event)

            postProcessedActions.addAll(uniqueActions)
        }
        // Deduplicating again leaves at most one action per uuid for notification.
        postProcessedActions = activateActionsOnce(postProcessedActions.toList()).toMutableSet()

        postProcessedActions.forEach { action ->
            if (action.actionType != ActionType.DATA) {
                val notification = notificationCreator.buildNotification(action = action)
                // The notification id comes from the action uuid's hash, so a later notification
                // for the same uuid replaces the earlier one.
                notificationManagerCompat.notify(action.uuid.hashCode(), notification)
            }
        }
    }

    /**
     * Keeps the first action for each uuid, in input order. For example, uuids a, b, a give a, b.
     */
    private suspend fun activateActionsOnce(actions : List<Action>) : List<Action> {
        val uniqueActionIds = HashSet<String>()
        val returnActions = ArrayList<Action>()
        actions.forEach { action ->
            if (uniqueActionIds.add(action.uuid)) {
                // action.uuid was not present in the set before; returned true
                returnActions.add(action)
            }
        }
        return returnActions
    }

    companion object {
        /**
         * This is the SharedPreferences key for the JSON form of enteredGeofences.
         */
        private const val FOREGROUND_ENTERED_SET = "FOREGROUND_ENTERED_SET"

        private var sequence = 0
    }
}
