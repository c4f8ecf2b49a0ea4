/*
 * Builds AppMetadata from the Application that the injected provider supplies, acting as a Dagger
 * factory.
 */
package app.core;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ApplicationConfigFactory implements Factory<AppMetadata> {
    public final Provider<Application> applicationProvider;

    public ApplicationConfigFactory(Provider<Application> applicationProvider) {
        this.applicationProvider = applicationProvider;
    }

    @Override
    public AppMetadata get() {
        // Each call constructs a new AppMetadata with no caching, so sharing one instance is up to
        // whoever holds this factory.
        return new AppMetadata(applicationProvider.get());
    }
}
