/*
 * Assembles a ForegroundWifiManager from seven injected dependencies, acting as a Dagger factory.
 * The constructor only stores the providers, and nothing is resolved until get() runs. get() pulls
 * one value from each provider and passes them positionally to the ForegroundWifiManager
 * constructor. Whether those dependencies are shared or fresh per call depends entirely on the
 * providers handed in.
 */
package app.jobs;

import android.app.Application;
import android.net.wifi.WifiManager;

import androidx.lifecycle.Lifecycle;

import app.geofence2.ResultSource;
import app.lifecycle.LifecycleStateProvider;
import app.settings.LocationConsentReporter;
import app.settings.LocationPermissionLevel;

import cloud.priravo.sdk.wifi.ForegroundWifiManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Each field provides the type its name tells; argument order in get() follows the constructor.
 */
public final class ForegroundWifiManagerFactory implements Factory<ForegroundWifiManager> {
    /**
     * These fields are set once in the constructor and never reassigned, so the factory itself
     * holds no mutable state.
     */
    public final Provider<Application> applicationProvider;
    public final Provider<Lifecycle> lifecycleProvider;
    /**
     * This field is typed ResultSource despite its name, and it fills the third constructor
     * argument.
     */
    public final Provider<ResultSource> locationSourceProvider;
    public final Provider<LifecycleStateProvider> lifecycleStateProvider;
    public final Provider<LocationPermissionLevel> locationPermissionLevelProvider;
    public final Provider<WifiManager> wifiManagerProvider;
    public final Provider<LocationConsentReporter> consentReporterProvider;

    /**
     * No null checks are made, so a null provider only fails, with a NullPointerException, when
     * get() calls it.
     */
    public ForegroundWifiManagerFactory(Provider<Application> applicationProvider,
                                        Provider<Lifecycle> lifecycleProvider,
                                        Provider<ResultSource> locationSourceProvider,
                                        Provider<LifecycleStateProvider> lifecycleStateProvider,
                                        Provider<LocationPermissionLevel> locationPermissionLevelProvider,
                                        Provider<WifiManager> wifiManagerProvider,
                                        Provider<LocationConsentReporter> consentReporterProvider) {
        this.applicationProvider = applicationProvider;
        this.lifecycleProvider = lifecycleProvider;
        this.locationSourceProvider = locationSourceProvider;
        this.lifecycleStateProvider = lifecycleStateProvider;
        this.locationPermissionLevelProvider = locationPermissionLevelProvider;
        this.wifiManagerProvider = wifiManagerProvider;
        this.consentReporterProvider = consentReporterProvider;
    }

    @Override
    public ForegroundWifiManager get() {
        // All seven providers are resolved on every call, left to right from the application to
        // the consent reporter, and a new manager is returned each time.
        return new ForegroundWifiManager(applicationProvider.get(),
                lifecycleProvider.get(),
                locationSourceProvider.get(),
                lifecycleStateProvider.get(),
                locationPermissionLevelProvider.get(),
                wifiManagerProvider.get(),
                consentReporterProvider.get());
    }
}
