/*
 * Builds a NotificationHelper from the Application and an AppMetadata, both drawn from their
 * providers only when get() runs.
 */
package app.wiring;

import android.app.Application;

import app.core.AppMetadata;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProximityServiceFactory implements Factory<NotificationHelper> {
    public final Provider<Application> applicationProvider;
    /**
     * ApplicationConfigFactory produces AppMetadata and, being a Dagger Factory, is itself a
     * Provider that can be passed here.
     */
    public final Provider<AppMetadata> configProvider;

    public ProximityServiceFactory(Provider<Application> applicationProvider, Provider<AppMetadata> configProvider) {
        this.applicationProvider = applicationProvider;
        this.configProvider = configProvider;
    }

    @Override
    public NotificationHelper get() {
        return new NotificationHelper(applicationProvider.get(), configProvider.get());
    }
}
