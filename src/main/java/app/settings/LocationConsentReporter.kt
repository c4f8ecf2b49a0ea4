/*
 * Sends a "locationConsent" custom event whenever the derived permission value differs from the
 * one last stored in shared preferences. The new value is stored first. The event then carries it
 * as JSON, with decremented permission and foreground indices and the current location when a
 * fetch succeeds.
 */
package app.settings

import android.Manifest
import android.content.SharedPreferences
import app.core.PermissionChecker
import app.core.toPCLocation
import app.geofence2.ResultSource
import app.lifecycle.LifecycleStateProvider
import app.util.IndexHelper
import cloud.priravo.sdkv3.PCShared
import cloud.priravo.sdkv3.model.CustomEvent
import cloud.priravo.sdkv3.model.PCLocation
import com.google.gson.JsonObject
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LocationConsentReporter @Inject constructor(
    private val sharedPreferences: SharedPreferences,
    private val permissionChecker: PermissionChecker,
    private val locationLevel: LocationPermissionLevel,
    private val lifecycle: LifecycleStateProvider,
    private val location: ResultSource

)
{
    suspend fun reportLocationConsent()
    {
        // The empty default differs from every computed value, so the first call always stores and
        // reports.
        val previousPermission = sharedPreferences.getString("locationConsent", "")
        val currentPermission = when
            {
            // Order matters: hasLocationPermissions is tested before the fine-location check, so
            // when both hold the result is always.
            permissionChecker.hasLocationPermissions() -> AUTHORIZED_ALWAYS_VALUE
            permissionChecker.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) -> AUTHORIZED_WHEN_IN_USE_VALUE
            else -> NOT_AUTHORIZED_VALUE
        }
        if (previousPermission != currentPermission)
        {
            // commit writes synchronously, so the new value is persisted before the event is built
            // and sent.
            sharedPreferences.edit()
                .putString("locationConsent", currentPermission)
                .commit()
            val json = JsonObject().apply {
                addProperty("locationConsent", currentPermission)
            }.toString()
            val locationPermission = IndexHelper.decrement(locationLevel.getLocationLevel())
            val foregroundState = IndexHelper.decrement(lifecycle.getForegroundState())
            // A failed fetch gives a null location instead of aborting the report.
            val loc = location.fetch().getOrNull()?.let { PCLocation.toPCLocation(it) }
            val event = CustomEvent("locationConsent", json, locationPermission, foregroundState, loc)
            PCShared.sendCustomEvent(event);
        }
    }

    companion object
    {
        private const val NOT_AUTHORIZED_VALUE = "none"
        private const val AUTHORIZED_WHEN_IN_USE_VALUE = "whenInUse"
        private const val AUTHORIZED_ALWAYS_VALUE = "always"
    }
}
