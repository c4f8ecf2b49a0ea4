/*
 * Builds a PermissionChecker from the Application that the injected provider supplies, acting as a
 * Dagger factory.
 */
package app.core;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppStorageFactory implements Factory<PermissionChecker> {
    public final Provider<Application> applicationProvider;

    public AppStorageFactory(Provider<Application> applicationProvider) {
        this.applicationProvider = applicationProvider;
    }

    @Override
    public PermissionChecker get() {
        // Every call reads the provider again and constructs a new instance, so nothing is cached
        // here.
        return new PermissionChecker(applicationProvider.get());
    }
}
