/*
 * Supplies the Listener for location registration: FusedLocationRegistrar when Play Services is
 * available, otherwise NoOpListener, with the choice made again on each get().
 */
package app.di

import android.app.Application

import app.core.PermissionChecker
import app.core.PlayServicesChecker
import app.geofence2.FusedLocationRegistrar
import app.geofence2.Listener
import app.geofence2.NoOpListener

import dagger.internal.Factory
import dagger.internal.Preconditions

import javax.inject.Provider

class ProximityServiceFactory(
        val applicationProvider: Provider<Application>
) : Factory<Listener> {

    override fun get(): Listener {
        val application = applicationProvider.get()
        if (PlayServicesChecker.isPlayServicesAvailable(application)) {
            // The PermissionChecker is built here from the Application rather than taken from a
            // provider, so each call creates its own.
            return Preconditions.checkNotNullFromProvides(
                    FusedLocationRegistrar(application, PermissionChecker(application)))
        } else {
            return Preconditions.checkNotNullFromProvides(NoOpListener())
        }
    }
}
