/*
 * Creates a LocationPermissionLevel each time get is called. It wraps the PermissionChecker
 * fetched from its provider at that moment, not at construction.
 */
package app.settings;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.core.PermissionChecker;

public final class ClientWrapperFactory implements Factory<LocationPermissionLevel> {
  public final Provider<PermissionChecker> permissionCheckerProvider;

  public ClientWrapperFactory(Provider<PermissionChecker> permissionCheckerProvider) {
    this.permissionCheckerProvider = permissionCheckerProvider;
  }

  @Override
  public LocationPermissionLevel get() {
    return new LocationPermissionLevel(permissionCheckerProvider.get());
  }
}
