/*
 * Supplies a ClientProvider chosen by Play Services availability: DefaultHandler, which receives
 * the Application, when available, else ActionBase, which takes no arguments.
 */
package app.di

import android.app.Application

import app.base.ActionBase
import app.base.ClientProvider
import app.base.DefaultHandler
import app.core.PlayServicesChecker

import dagger.internal.Factory
import dagger.internal.Preconditions

import javax.inject.Provider

class BeaconServiceFactory(
        val applicationProvider: Provider<Application>
) : Factory<ClientProvider> {

    override fun get(): ClientProvider {
        val application = applicationProvider.get()
        if (PlayServicesChecker.isPlayServicesAvailable(application)) {
            return Preconditions.checkNotNullFromProvides(DefaultHandler(application))
        } else {
            // This branch needs no context, so the Application fetched above goes unused here.
            return Preconditions.checkNotNullFromProvides(ActionBase())
        }
    }
}
