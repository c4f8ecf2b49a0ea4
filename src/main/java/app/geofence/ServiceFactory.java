/*
 * Creates a GeofenceHandler from nine injected providers. The constructor only keeps the
 * providers. get resolves each one once, from left to right, and passes the nine values to a new
 * GeofenceHandler, so every call to get builds a separate handler. Whether two handlers share the
 * same application, preferences, converter, store or notification objects depends only on how
 * those providers are scoped.
 */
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

public final class ServiceFactory implements Factory<GeofenceHandler> {
  public final Provider<Application> applicationProvider;

  public final Provider<SharedPreferences> preferencesProvider;

  public final Provider<JsonConverter> jsonConverterProvider;

  public final Provider<PermissionChecker> permissionCheckerProvider;

  public final Provider<EnteredGeofenceStore> enteredGeofenceStoreProvider;

  public final Provider<LifecycleStateProvider> lifecycleProvider;

  public final Provider<LocationPermissionLevel> locationPermissionLevelProvider;

  public final Provider<NotificationHelper> notificationHelperProvider;

  /**
   * NotificationManagerCompat and NotificationHelper come from separate providers, and the handler
   * receives both.
   */
  public final Provider<NotificationManagerCompat> notificationProvider;

  /**
   * Parameter order matches the field order and the order get passes the values on. Because every
   * provider has a distinct type, a mixed-up assignment here fails to compile.
   */
  public ServiceFactory(Provider<Application> applicationProvider,
      Provider<SharedPreferences> preferencesProvider, Provider<JsonConverter> jsonConverterProvider,
      Provider<PermissionChecker> permissionCheckerProvider, Provider<EnteredGeofenceStore> enteredGeofenceStoreProvider,
      Provider<LifecycleStateProvider> lifecycleProvider,
      Provider<LocationPermissionLevel> locationPermissionLevelProvider,
      Provider<NotificationHelper> notificationHelperProvider,
      Provider<NotificationManagerCompat> notificationProvider) {
    this.applicationProvider = applicationProvider;
    this.preferencesProvider = preferencesProvider;
    this.jsonConverterProvider = jsonConverterProvider;
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.enteredGeofenceStoreProvider = enteredGeofenceStoreProvider;
    this.lifecycleProvider = lifecycleProvider;
    this.locationPermissionLevelProvider = locationPermissionLevelProvider;
    this.notificationHelperProvider = notificationHelperProvider;
    this.notificationProvider = notificationProvider;
  }

  @Override
  public GeofenceHandler get() {
    // The provider calls run left to right, so an exception from one provider stops the later ones
    // from being resolved, and no handler is created.
    return new GeofenceHandler(applicationProvider.get(), preferencesProvider.get(), jsonConverterProvider.get(), permissionCheckerProvider.get(), enteredGeofenceStoreProvider.get(), lifecycleProvider.get(), locationPermissionLevelProvider.get(), notificationHelperProvider.get(), notificationProvider.get());
  }
}
