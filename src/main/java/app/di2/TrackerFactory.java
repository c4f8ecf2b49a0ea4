/*
 * Builds a LocationDependencies from six injected providers. get calls each provider's get once
 * and passes the results to the constructor in a fixed order. Each call to get returns a new
 * LocationDependencies; whether its arguments are fresh or shared depends on the providers
 * supplied.
 */
package app.di2;

import android.app.Application;
import android.content.SharedPreferences;

import app.geofence2.ResultSource;
import app.lifecycle.LifecycleStateProvider;
import app.settings.LocationPermissionLevel;
import app.wiring.NotificationHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TrackerFactory implements Factory<LocationDependencies> {
  public final Provider<ResultSource> sourceProvider;

  public final Provider<NotificationHelper> notificationHelperProvider;

  public final Provider<LocationPermissionLevel> locationPermissionLevelProvider;

  public final Provider<LifecycleStateProvider> lifecycleProvider;

  public final Provider<SharedPreferences> preferencesProvider;

  public final Provider<Application> applicationProvider;

  /**
   * Stores the providers without calling them, so no dependency is resolved until get runs.
   */
  public TrackerFactory(Provider<ResultSource> sourceProvider,
      Provider<NotificationHelper> notificationHelperProvider,
      Provider<LocationPermissionLevel> locationPermissionLevelProvider,
      Provider<LifecycleStateProvider> lifecycleProvider,
      Provider<SharedPreferences> preferencesProvider, Provider<Application> applicationProvider) {
    this.sourceProvider = sourceProvider;
    this.notificationHelperProvider = notificationHelperProvider;
    this.locationPermissionLevelProvider = locationPermissionLevelProvider;
    this.lifecycleProvider = lifecycleProvider;
    this.preferencesProvider = preferencesProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public LocationDependencies get() {
    // Argument order must match the LocationDependencies constructor: source, notification helper,
    // permission level, lifecycle, preferences, application. A provider that throws stops the
    // later ones from being called.
    return new LocationDependencies(sourceProvider.get(), notificationHelperProvider.get(), locationPermissionLevelProvider.get(), lifecycleProvider.get(), preferencesProvider.get(), applicationProvider.get());
  }
}
