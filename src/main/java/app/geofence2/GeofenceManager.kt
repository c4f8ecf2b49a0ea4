/*
 * Keeps Play services geofence registrations in step with the nearest geofences that PCShared
 * returns for each location update. syncGeofences removes every fence tied to the receiver's
 * pending intent, builds Geofence objects, and splits them against the stored entered-geofence
 * map. It then saves that map, pruned to fences still nearby. New fences register with enter and
 * dwell initial triggers, and known ones with an exit trigger. Each successful registration writes
 * a logger entry, sends a custom event and replaces the observed-geofence table.
 */
package app.geofence2

import android.app.Application
import android.content.SharedPreferences
import android.location.Location
import android.util.Log
import app.core.PermissionChecker
import app.core.toPCLocation
import app.database.LoggerEntity
import app.database.ObservedGeofence
import app.settings.EnteredGeofenceStore
import cloud.priravo.sdk.location.PCGeofenceReceiver
import cloud.priravo.sdk.loggerdatabase.LoggerDatabase
import cloud.priravo.sdkv3.PCShared
import cloud.priravo.sdkv3.geofence.model.PCGeofence
import cloud.priravo.sdkv3.model.CustomEvent
import cloud.priravo.sdkv3.model.PCLocation
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import com.google.gson.Gson

class GeofenceManager(
    val application: Application,
    private val permissionChecker: PermissionChecker,
    private val enteredGeofencesStorage: EnteredGeofenceStore,
    sharedPreferences: SharedPreferences
) : LocationCallback2 {
    private val geofencingClient = LocationServices.getGeofencingClient(application)

    override suspend fun onLocationChanged(location: Location, tick: Int) {
        val nearestGeofences = PCShared.getNearestGeofences(location.latitude, location.longitude, tick)
        syncGeofences(location, nearestGeofences)
    }

    suspend fun syncGeofences(
        location: Location,
        nearestGeofences: List<PCGeofence>,
    ) {

        // An empty list or more than 100 entries leaves the current registrations untouched; 100
        // is the per-app geofence limit of the Play services geofencing API.
        if (nearestGeofences.isEmpty() || nearestGeofences.size > 100) {
            return
        }

        val geofencePendingIntent = PCGeofenceReceiver.factory.createPendingIntent(application)
        // Awaiting blocks until the removal finishes, so the later add calls do not overlap it; a
        // failed removal is only logged and syncing carries on.
        try {
            // remove all geofences from client first
            Tasks.await(geofencingClient.removeGeofences(geofencePendingIntent));
        } catch (e: Exception) {
            Log.e("Proxi.cloud", "Could not remove geofences", e)
        }

        val observedGeofences = enteredGeofencesStorage.loadEntries()

        val geofenceRequests = mutableListOf<GeofencingRequest>()


        // Example: stored entries {A, B} and nearest {B, C} give C as not observed and B as
        // already observed, while A is deleted from the stored map itself, which is then saved as
        // {B}.
        try {
            // split the geofence objects into two maps, one for geofences that we already observed and one for the new ones.
            val (notObservedGeofences, alreadyObservedGeofences) = splitGeofences(
                observedGeofences = observedGeofences,
                newGeofences = buildGeofences(nearestGeofences)
            )
            // Saving happens before any request is registered, so the stored map is pruned even if
            // registration later fails.
            enteredGeofencesStorage.saveEntries(observedGeofences)



            // create a request object for the new geofences
            if (notObservedGeofences.size > 0) {
                val notObservedLocationRequest = GeofencingRequest.Builder().apply {
                    // Enter and dwell initial triggers make a fence that the device is already
                    // inside fire right after registration, since it has not been recorded as
                    // entered yet.
                    setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER or GeofencingRequest.INITIAL_TRIGGER_DWELL)
                    addGeofences(notObservedGeofences.values.toList())
                }
                geofenceRequests.add(notObservedLocationRequest.build())
            }

            // create a request object for the already observed geofences but set the initial trigger to exit
            if (alreadyObservedGeofences.size > 0) {
                val alreadyObservedLocationRequest = GeofencingRequest.Builder().apply {
                    // Fences already recorded as entered get only an exit initial trigger, so
                    // being inside them again does not repeat the entry event.
                    setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_EXIT)
                    addGeofences(alreadyObservedGeofences.values.toList())
                }
                geofenceRequests.add(alreadyObservedLocationRequest.build())
            }
        } catch (e: Exception) {
            Log.e("Proxi.cloud", "Could not build geofence requests", e)
        }

        for (geofenceRequest in geofenceRequests) {
            // Permission is checked for each request; without it that request is skipped with no
            // log.
            if (permissionChecker.hasLocationPermissions()) {
                val task = geofencingClient.addGeofences(
                    geofenceRequest,
                    PCGeofenceReceiver.factory.createPendingIntent(application)
                )
                try {
                    // A failure here is logged and the loop moves to the next request; the logging
                    // and event steps below run once per successful request, so up to twice per
                    // sync.
                    Tasks.await(task)

                    LoggerDatabase.factory.getInstance(application).getLoggerDao().insertEntry(
                        LoggerEntity(
                            location = "Registered new geofences",
                            timestamp = location.time,
                            latitude = location.latitude,
                            longitude = location.longitude,
                        )
                    )
                    PCShared.sendCustomEvent(
                        CustomEvent(
                            "GEOFENCE CANNIBAL GEOFENCES UPDATED",
                            Gson().toJson(PCLocation.toPCLocation(location)),
                            2,
                            1,
                            PCLocation.toPCLocation(location),
                            location.time
                        )
                    )

                    // Clearing before inserting makes the observed-geofence table hold exactly the
                    // current nearest list instead of accumulating older ones.
                    LoggerDatabase.factory.getInstance(application).getEventDao().deleteAll()
                    LoggerDatabase.factory.getInstance(application).getEventDao().insert(
                        nearestGeofences.map { pcGeofence ->
                            ObservedGeofence(
                                pcGeofence.identifier,
                                pcGeofence.latitude,
                                pcGeofence.longitude,
                                pcGeofence.radius
                            )
                        }
                    )
                } catch (e: Exception) {
                    Log.e("Proxi.cloud", "Could not add geofences", e);
                }
            }
        }
    }

    /**
     * Keys the built fences by identifier, so a later PCGeofence with a duplicate identifier
     * overwrites the earlier one; no fence ever expires.
     */
    fun buildGeofences(nearestGeofences: List<PCGeofence>): HashMap<String, Geofence> {
        val geofences = HashMap<String, Geofence>()
        nearestGeofences.forEach { pcGeofence ->
            val geofence = Geofence.Builder().apply {
                setCircularRegion(pcGeofence.latitude, pcGeofence.longitude, pcGeofence.radius.toFloat())
                setRequestId(pcGeofence.identifier)
                setExpirationDuration(Geofence.NEVER_EXPIRE)

                if (pcGeofence.dwell > 0) {
                    // Dwell is converted from seconds to milliseconds: a dwell of 30 gives a 30000
                    // ms loitering delay and DWELL instead of ENTER transitions.
                    setLoiteringDelay(pcGeofence.dwell.toInt() * 1000)
                    setTransitionTypes(Geofence.GEOFENCE_TRANSITION_DWELL or Geofence.GEOFENCE_TRANSITION_EXIT)
                } else {
                    setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT)
                }
            }.build()
            geofences[pcGeofence.identifier] = geofence
        }
        return geofences
    }

    /**
     * Mutates both arguments: stored keys missing from the new set are removed from
     * observedGeofences, and matched keys move out of newGeofences into the second map, so the
     * first map returned is the leftover newGeofences instance.
     */
    private fun splitGeofences(
        observedGeofences: MutableMap<String, String>,
        newGeofences: HashMap<String, Geofence>
    ): Pair<HashMap<String, Geofence>, HashMap<String, Geofence>> {
        val alreadyObservedGeofences = HashMap<String, Geofence>()
        val it = observedGeofences.iterator()
        while (it.hasNext()) {
            // Only the entry key is destructured; the stored value is never read.
            val (oldGeofenceKey) = it.next()
            val newGeofence: Geofence? = newGeofences[oldGeofenceKey]
            if (newGeofence != null) {
                newGeofences.remove(oldGeofenceKey)
                alreadyObservedGeofences[oldGeofenceKey] = newGeofence
            } else {
                it.remove()
            }
        }
        return Pair(newGeofences, alreadyObservedGeofences)
    }
}
