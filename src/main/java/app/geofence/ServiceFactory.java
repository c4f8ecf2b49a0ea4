package app.geofence;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.core.app.NotificationManagerCompat;

import app.core.JsonConverter;
import app.core.PermissionChecker;
import app.lifecycle.LifecycleStateProvider;
import app.settings.EnteredGeofenceStore;
import app.settings.LocationPermissionLevel;
import app.wiring.NotificationHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a GeofenceHandler from nine providers on every get(). No instance is cached here, so any
 * scoping comes from the providers themselves.
 */
public final class ServiceFactory implements Factory<GeofenceHandler> {
  public final Provider<Application> applicationProvider;

  public final Provider<SharedPreferences> preferencesProvider;

  public final Provider<JsonConverter> configProvider;

  public final Provider<PermissionChecker> clientProvider;

  public final Provider<EnteredGeofenceStore> settingsProvider;

  public final Provider<LifecycleStateProvider> lifecycleProvider;

  public final Provider<LocationPermissionLevel> clientWrapperProvider;

  public final Provider<NotificationHelper> repositoryProvider;

  public final Provider<NotificationManagerCompat> notificationProvider;

  public ServiceFactory(Provider<Application> applicationProvider,
      Provider<SharedPreferences> preferencesProvider, Provider<JsonConverter> configProvider,
      Provider<PermissionChecker> clientProvider, Provider<EnteredGeofenceStore> settingsProvider,
      Provider<LifecycleStateProvider> lifecycleProvider,
      Provider<LocationPermissionLevel> clientWrapperProvider,
      Provider<NotificationHelper> repositoryProvider,
      Provider<NotificationManagerCompat> notificationProvider) {
    this.applicationProvider = applicationProvider;
    this.preferencesProvider = preferencesProvider;
    this.configProvider = configProvider;
    this.clientProvider = clientProvider;
    this.settingsProvider = settingsProvider;
    this.lifecycleProvider = lifecycleProvider;
    this.clientWrapperProvider = clientWrapperProvider;
    this.repositoryProvider = repositoryProvider;
    this.notificationProvider = notificationProvider;
  }

  @Override
  public GeofenceHandler get() {
    // The nine arguments must stay in the constructor's order, because several of them share no
    // type that would catch a swap at compile time.
    return new GeofenceHandler(applicationProvider.get(), preferencesProvider.get(), configProvider.get(), clientProvider.get(), settingsProvider.get(), lifecycleProvider.get(), clientWrapperProvider.get(), repositoryProvider.get(), notificationProvider.get());
  }
}
