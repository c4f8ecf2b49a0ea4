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
 * Field names do not match their provider types; match on the declared types, since argument order
 * in get() follows those types.
 */
public final class ForegroundWifiManagerFactory implements Factory<ForegroundWifiManager> {
    public final Provider<Application> applicationProvider;
    public final Provider<Lifecycle> lifecycleProvider;
    public final Provider<ResultSource> beaconScannerProvider;
    public final Provider<LifecycleStateProvider> proximityListenerProvider;
    public final Provider<LocationPermissionLevel> wifiStateMonitorProvider;
    public final Provider<WifiManager> wifiManagerProvider;
    public final Provider<LocationConsentReporter> permissionCheckerProvider;

    /**
     * Parameter order must match the ForegroundWifiManager constructor exactly: application,
     * lifecycle, ResultSource, LifecycleStateProvider, LocationPermissionLevel, WifiManager,
     * LocationConsentReporter.
     */
    public ForegroundWifiManagerFactory(Provider<Application> applicationProvider,
                                        Provider<Lifecycle> lifecycleProvider,
                                        Provider<ResultSource> beaconScannerProvider,
                                        Provider<LifecycleStateProvider> proximityListenerProvider,
                                        Provider<LocationPermissionLevel> wifiStateMonitorProvider,
                                        Provider<WifiManager> wifiManagerProvider,
                                        Provider<LocationConsentReporter> permissionCheckerProvider) {
        this.applicationProvider = applicationProvider;
        this.lifecycleProvider = lifecycleProvider;
        this.beaconScannerProvider = beaconScannerProvider;
        this.proximityListenerProvider = proximityListenerProvider;
        this.wifiStateMonitorProvider = wifiStateMonitorProvider;
        this.wifiManagerProvider = wifiManagerProvider;
        this.permissionCheckerProvider = permissionCheckerProvider;
    }

    @Override
    public ForegroundWifiManager get() {
        // All seven providers are resolved on every call, in declaration order, so each call
        // yields a new manager with freshly provided dependencies.
        return new ForegroundWifiManager(applicationProvider.get(),
                lifecycleProvider.get(),
                beaconScannerProvider.get(),
                proximityListenerProvider.get(),
                wifiStateMonitorProvider.get(),
                wifiManagerProvider.get(),
                permissionCheckerProvider.get());
    }
}
