/*
 * Builds a LocationConsentReporter from five providers: preferences, permission checker,
 * permission level, lifecycle state and result source. The constructor stores the providers
 * untouched, and get resolves each one, left to right, for every new reporter it returns.
 */
package app.settings;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.core.PermissionChecker;
import app.geofence2.ResultSource;
import app.lifecycle.LifecycleStateProvider;

public final class RepositoryFactory implements Factory<LocationConsentReporter> {
  public final Provider<SharedPreferences> preferencesProvider;

  public final Provider<PermissionChecker> permissionCheckerProvider;

  public final Provider<LocationPermissionLevel> locationPermissionLevelProvider;

  public final Provider<LifecycleStateProvider> lifecycleProvider;

  public final Provider<ResultSource> sourceProvider;

  /**
   * Parameter order matches the order in which get passes the values to the reporter constructor.
   */
  public RepositoryFactory(Provider<SharedPreferences> preferencesProvider,
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<LocationPermissionLevel> locationPermissionLevelProvider,
      Provider<LifecycleStateProvider> lifecycleProvider, Provider<ResultSource> sourceProvider) {
    this.preferencesProvider = preferencesProvider;
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.locationPermissionLevelProvider = locationPermissionLevelProvider;
    this.lifecycleProvider = lifecycleProvider;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public LocationConsentReporter get() {
    // If a provider throws, the providers after it are not called and no reporter is returned.
    return new LocationConsentReporter(preferencesProvider.get(), permissionCheckerProvider.get(), locationPermissionLevelProvider.get(), lifecycleProvider.get(), sourceProvider.get());
  }
}
