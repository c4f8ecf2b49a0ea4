/*
 * Supplies the LocationCallback2 used for geofencing: a GeofenceManager wired with the
 * Application, PermissionChecker, EnteredGeofenceStore and SharedPreferences when Play Services is
 * available, otherwise NoOpLocationCallback. All four dependencies are pulled from their providers
 * before the branch is chosen.
 */
package app.di

import android.app.Application
import android.content.SharedPreferences

import app.core.PermissionChecker
import app.core.PlayServicesChecker
import app.geofence2.GeofenceManager
import app.geofence2.LocationCallback2
import app.geofence2.NoOpLocationCallback
import app.settings.EnteredGeofenceStore

import dagger.internal.Factory
import dagger.internal.Preconditions

import javax.inject.Provider

class GeofenceManagerFactory(
        val applicationProvider: Provider<Application>,
        val permissionCheckerProvider: Provider<PermissionChecker>,
        val storageProvider: Provider<EnteredGeofenceStore>,
        val preferencesProvider: Provider<SharedPreferences>
) : Factory<LocationCallback2> {

    override fun get(): LocationCallback2 {
        // Every provider is resolved even when the NoOp branch is taken, so their creation cost
        // and side effects happen either way.
        val application = applicationProvider.get()
        val permissionChecker = permissionCheckerProvider.get()
        val enteredGeofenceStorage = storageProvider.get()
        val prefs = preferencesProvider.get()
        if (PlayServicesChecker.isPlayServicesAvailable(application)) {
            return Preconditions.checkNotNullFromProvides(
                    GeofenceManager(application, permissionChecker, enteredGeofenceStorage, prefs))
        } else {
            // NoOpLocationCallback takes none of the dependencies resolved above.
            return Preconditions.checkNotNullFromProvides(NoOpLocationCallback())
        }
    }
}
