package app.settings

import android.content.SharedPreferences
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Keeps the set of geofences currently inside as a map from fence id to a random UUID, stored as
 * one JSON string in preferences.
 */
@Singleton
class EnteredGeofenceStore @Inject constructor(
    private val preferences: SharedPreferences,
    private val moshi: Moshi
)
{
    private val enteredGeofencesKey = "cloud.priravo.preferences.enteredGeofencesMap"

    /**
     * Returns true if the state was updated and false if no update occurred
     */
    fun updateEntered(fenceId: String, entered: Boolean): Boolean = with(loadEntries()) {
        // A fence counts as entered only while it has an entry; the stored value itself is never
        // compared.
        val existingEntryPendingJobType = get(fenceId)
        when {
            entered && existingEntryPendingJobType == null -> {
                // A fresh UUID is minted on each entry, so re-entering after an exit gives a
                // different value.
                put(fenceId, UUID.randomUUID().toString())
                saveEntries(this)
                // An entered geofence must have been outside before.
                true
            }

            !entered && existingEntryPendingJobType != null -> {
                remove(fenceId)
                saveEntries(this)
                // An exited geofence must have been inside before.
                true
            }

            // No need to do anything, the entered state has not changed.
            else -> false
        }
    }

    fun saveEntries(entered: Map<String, String>)
    {
        // apply() writes asynchronously, so a load in the same process still sees the new map but
        // a crash right after may lose it.
        preferences.edit()
            .putString(enteredGeofencesKey, moshi.adapter<Map<String, String>>(Types.newParameterizedType(MutableMap::class.java, String::class.java, String::class.java)).toJson(entered))
            .apply()
    }

    /**
     * A missing key reads as an empty string, which maps to an empty map instead of being parsed;
     * null from the adapter also gives an empty map.
     */
    fun loadEntries(): MutableMap<String, String> = with(preferences.getString(enteredGeofencesKey, "").orEmpty()) {
        if (isNotEmpty()) moshi.adapter<MutableMap<String, String>>(Types.newParameterizedType(MutableMap::class.java, String::class.java, String::class.java)).fromJson(this) ?: HashMap() else HashMap()
    }
}
