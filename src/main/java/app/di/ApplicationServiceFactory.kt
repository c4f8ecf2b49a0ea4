/*
 * Picks the ResultSource implementation at injection time: FusedLocationProvider when Play
 * Services is present on the device, otherwise LegacyLocationProvider, both built from the
 * injected Application.
 */
package app.di

import android.app.Application

import app.core.PlayServicesChecker
import app.geofence2.FusedLocationProvider
import app.geofence2.LegacyLocationProvider
import app.geofence2.ResultSource

import dagger.internal.Factory
import dagger.internal.Preconditions

import javax.inject.Provider

class ApplicationServiceFactory(
        val applicationProvider: Provider<Application>
) : Factory<ResultSource> {

    override fun get(): ResultSource {
        val application = applicationProvider.get()
        // Availability is checked again on each get(), and nothing is cached here.
        if (PlayServicesChecker.isPlayServicesAvailable(application)) {
            return Preconditions.checkNotNullFromProvides(FusedLocationProvider(application))
        } else {
            return Preconditions.checkNotNullFromProvides(LegacyLocationProvider(application))
        }
    }
}
