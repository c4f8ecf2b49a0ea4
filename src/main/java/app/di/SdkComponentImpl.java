package app.di;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;

import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.Lifecycle;

import com.squareup.moshi.Moshi;

import app.action.ProxiSdkBootstrap;
import app.base.ClientProvider;
import app.core.AppMetadata;
import app.core.AppStorageFactory;
import app.core.ApplicationConfigFactory;
import app.core.JsonConverter;
import app.core.JsonConverterFactory;
import app.core.PermissionChecker;
import app.di2.LocationDependencies;
import app.di2.TrackerFactory;
import app.geofence.GeofenceHandler;
import app.geofence.ServiceFactory;
import app.geofence2.Listener;
import app.geofence2.LocationCallback2;
import app.geofence2.ResultSource;
import app.jobs.ForegroundWifiManagerFactory;
import app.lifecycle.LifecycleStateProvider;
import app.settings.ClientWrapperFactory;
import app.settings.EnteredGeofenceStore;
import app.settings.LocationConsentReporter;
import app.settings.LocationPermissionLevel;
import app.settings.RepositoryFactory;
import app.settings.SettingsStoreFactory;
import app.wiring.NotificationHelper;

import cloud.priravo.sdk.test.AnalyticsDatabase;
import cloud.priravo.sdk.wifi.ForegroundWifiManager;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;

import javax.inject.Provider;

/**
 * Builds every provider from the factories in the tree; the @Singleton classes, the preferences
 * and the database are created once per component through DoubleCheck.
 */
public final class SdkComponentImpl implements SdkComponent {
  public final Provider<Application> applicationProvider;

  public final Provider<SharedPreferences> preferencesProvider;

  public final Provider<PermissionChecker> permissionCheckerProvider;

  public final Provider<AppMetadata> metadataProvider;

  public final Provider<JsonConverter> jsonConverterProvider;

  public final Provider<Moshi> moshiProvider;

  public final Provider<AnalyticsDatabase> analyticsDatabaseProvider;

  public final Provider<Lifecycle> lifecycleProvider;

  public final Provider<LifecycleStateProvider> lifecycleStateProvider;

  public final Provider<LocationPermissionLevel> locationPermissionLevelProvider;

  public final Provider<EnteredGeofenceStore> enteredGeofenceStoreProvider;

  public final Provider<NotificationHelper> notificationHelperProvider;

  public final Provider<NotificationManagerCompat> notificationManagerProvider;

  public final Provider<ResultSource> locationSourceProvider;

  public final Provider<ClientProvider> clientProvider;

  public final Provider<Listener> listenerProvider;

  public final Provider<LocationCallback2> geofenceManagerProvider;

  public final Provider<WifiManager> wifiManagerProvider;

  public final Provider<LocationConsentReporter> consentReporterProvider;

  public final Provider<LocationDependencies> locationDependenciesProvider;

  public final Provider<GeofenceHandler> geofenceHandlerProvider;

  public final Provider<ForegroundWifiManager> foregroundWifiProvider;

  public SdkComponentImpl(Application application) {
    this.applicationProvider = InstanceFactory.create(application);
    this.preferencesProvider = DoubleCheck.provider(new BinaryPreferencesFactory(applicationProvider));
    this.permissionCheckerProvider = DoubleCheck.provider(new AppStorageFactory(applicationProvider));
    this.metadataProvider = DoubleCheck.provider(new ApplicationConfigFactory(applicationProvider));
    this.jsonConverterProvider = DoubleCheck.provider(JsonConverterFactory.InstanceHolder.instance);
    this.moshiProvider = MoshiFactory.Companion.getInstance();
    this.analyticsDatabaseProvider = DoubleCheck.provider(new AnalyticsDatabaseFactory(applicationProvider));
    this.lifecycleProvider = ProcessLifecycleFactory.Companion.getInstance();
    this.lifecycleStateProvider = DoubleCheck.provider(new app.lifecycle.LifecycleStateFactory(LifecycleStateFactory.Companion.getInstance()));
    this.locationPermissionLevelProvider = DoubleCheck.provider(new ClientWrapperFactory(permissionCheckerProvider));
    this.enteredGeofenceStoreProvider = DoubleCheck.provider(new SettingsStoreFactory(preferencesProvider, moshiProvider));
    this.notificationHelperProvider = DoubleCheck.provider(new app.wiring.ProximityServiceFactory(applicationProvider, metadataProvider));
    this.notificationManagerProvider = new NotificationManagerFactory(applicationProvider);
    this.locationSourceProvider = new ApplicationServiceFactory(applicationProvider);
    this.clientProvider = new BeaconServiceFactory(applicationProvider);
    this.listenerProvider = new ProximityServiceFactory(applicationProvider);
    this.geofenceManagerProvider = new GeofenceManagerFactory(applicationProvider, permissionCheckerProvider, enteredGeofenceStoreProvider, preferencesProvider);
    this.wifiManagerProvider = new WifiManagerFactory(applicationProvider);
    this.consentReporterProvider = DoubleCheck.provider(new RepositoryFactory(preferencesProvider, permissionCheckerProvider, locationPermissionLevelProvider, lifecycleStateProvider, locationSourceProvider));
    this.locationDependenciesProvider = DoubleCheck.provider(new TrackerFactory(locationSourceProvider, notificationHelperProvider, locationPermissionLevelProvider, lifecycleStateProvider, preferencesProvider, applicationProvider));
    this.geofenceHandlerProvider = DoubleCheck.provider(new ServiceFactory(applicationProvider, preferencesProvider, jsonConverterProvider, permissionCheckerProvider, enteredGeofenceStoreProvider, lifecycleStateProvider, locationPermissionLevelProvider, notificationHelperProvider, notificationManagerProvider));
    this.foregroundWifiProvider = new ForegroundWifiManagerFactory(applicationProvider, lifecycleProvider, locationSourceProvider, lifecycleStateProvider, locationPermissionLevelProvider, wifiManagerProvider, consentReporterProvider);
  }

  public void injectMembers(ProxiSdkBootstrap instance) {
    instance.foregroundGeofenceService = geofenceHandlerProvider.get();
    instance.metaDataParser = metadataProvider.get();
    instance.sharedPreferences = preferencesProvider.get();
    instance.clientProvider = clientProvider.get();
    instance.locationConsentReporter = consentReporterProvider.get();
    instance.locationRegistrar = listenerProvider.get();
  }
}
