/*
 * Bundles the location source, notification helper, permission level and lifecycle state as one
 * injected singleton; SharedPreferences and Application are accepted by the constructor but not
 * kept as properties.
 */
package app.di2

import android.app.Application
import android.content.SharedPreferences
import app.geofence2.ResultSource
import app.lifecycle.LifecycleStateProvider
import app.settings.LocationPermissionLevel
import app.wiring.NotificationHelper
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LocationDependencies @Inject constructor(
        val locationSource: ResultSource,
        val notificationCreator: NotificationHelper,
        val locationPermissionLevel: LocationPermissionLevel,
        val lifecycleStateProvider: LifecycleStateProvider,
        sharedPreferences: SharedPreferences,
        application: Application
) {

}
