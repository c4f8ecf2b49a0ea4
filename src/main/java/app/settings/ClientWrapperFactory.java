package app.settings;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.core.PermissionChecker;

/**
 * Creates a LocationPermissionLevel backed by the PermissionChecker from the provider.
 */
public final class ClientWrapperFactory implements Factory<LocationPermissionLevel> {
  public final Provider<PermissionChecker> clientProvider;

  public ClientWrapperFactory(Provider<PermissionChecker> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public LocationPermissionLevel get() {
    // Each call builds a new instance around the checker that was provided.
    return new LocationPermissionLevel(clientProvider.get());
  }
}
