/*
 * Sets up the SDK in the main process: the constructor injects dependencies, initialises PCShared,
 * creates a notification channel, starts loading the API key, and then calls scheduleReceivers.
 * scheduleReceivers ticks the location listener and registers three repeating broadcast alarms
 * through schedulerContext. It also reports location consent on a coroutine and may start location
 * updates through the geofence handler.
 */
package app.action

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import androidx.core.content.ContextCompat
import alarm.AlarmScheduler
import app.base.ClientProvider
import app.core.AppMetadata
import app.core.PlayServicesChecker
import app.di.SdkComponentImpl
import app.geofence.GeofenceHandler
import app.geofence2.Listener
import app.jobs.SchedulerContext
import app.settings.LocationConsentReporter
import app.wiring.NotificationHelper
import cloud.priravo.sdk.analytics.LoadLayoutReceiver
import cloud.priravo.sdk.analytics.SendAnalyticsReceiver
import cloud.priravo.sdk.wifi.receivers.WiFiBackgroundReceiver
import cloud.priravo.sdkv3.PCShared
import cloud.priravo.sdkv3.api.UserAgent
import cloud.priravo.sdkv3.database.DriverFactory
import cloud.priravo.sdkv3.database.SettingsManager
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.Priority
import javax.inject.Inject
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Constructing an instance runs the whole setup, and SdkBootstrap.getInstance creates it for the
 * main process.
 */
public class ProxiSdkBootstrap(application: Application) : SdkBootstrap() {
    lateinit var schedulerContext: SchedulerContext

    @Inject
    lateinit var foregroundGeofenceService: GeofenceHandler

    @Inject
    lateinit var metaDataParser: AppMetadata

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    @Inject
    lateinit var clientProvider: ClientProvider

    @Inject
    lateinit var locationConsentReporter: LocationConsentReporter

    @Inject
    lateinit var locationRegistrar: Listener

    init {
        (createComponent(application) as SdkComponentImpl).injectMembers(this)
        PCShared.init(DriverFactory(application), SettingsManager(sharedPreferences), UserAgent(application))
        NotificationHelper.channelCreator.createChannel(application)

        // Launches on GlobalScope and returns at once, so the key may still be unset when
        // scheduleReceivers runs.
        loadApiKey()

        // Built after the shared setup and before scheduleReceivers, which reads schedulerContext;
        // moving it later leaves the lateinit unset.
        schedulerContext = SchedulerContext(
            AlarmScheduler(ContextCompat.getSystemService(application, AlarmManager::class.java)),
            application,
        )
        scheduleReceivers()
    }

    override fun scheduleReceivers() {
        locationRegistrar.onTick()

        // Fires every 20 minutes (20 × 60 × 1000 = 1,200,000 ms). The request code comes from the
        // receiver's qualified class name, so it stays the same across runs and differs per
        // receiver class.
        schedulerContext.alarmScheduler.scheduleRepeating(
            20 * 60 * 1000L,
            PendingIntent.getBroadcast(
                schedulerContext.application,
                WiFiBackgroundReceiver::class.qualifiedName.hashCode(),
                Intent(schedulerContext.application, WiFiBackgroundReceiver::class.java),
                WiFiBackgroundReceiver.pendingIntentFlags
            )
        )

        // Every 4 hours: 240 × 60 × 1000 = 14,400,000 ms.
        schedulerContext.alarmScheduler.scheduleRepeating(
            240 * 60 * 1000L,
            PendingIntent.getBroadcast(
                schedulerContext.application,
                SendAnalyticsReceiver::class.qualifiedName.hashCode(),
                Intent(schedulerContext.application, SendAnalyticsReceiver::class.java),
                SendAnalyticsReceiver.pendingIntentFlags
            )
        )

        // Every 12 hours: 720 × 60 × 1000 = 43,200,000 ms.
        schedulerContext.alarmScheduler.scheduleRepeating(
            720 * 60 * 1000L,
            PendingIntent.getBroadcast(
                schedulerContext.application,
                LoadLayoutReceiver::class.qualifiedName.hashCode(),
                Intent(schedulerContext.application, LoadLayoutReceiver::class.java),
                LoadLayoutReceiver.pendingIntentFlags
            )
        )

        // The coroutine is not awaited, so the location request below does not wait for the
        // report.
        GlobalScope.launch { locationConsentReporter.reportLocationConsent() }

        foregroundGeofenceService.let {
            // Updates are requested only when Play Services is available, hasLocationPermissions
            // returns false and ACCESS_FINE_LOCATION is granted.
            if (PlayServicesChecker.isPlayServicesAvailable(it.application) &&
                !it.permissionChecker.hasLocationPermissions()
            ) {
                if (it.permissionChecker.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // The interval is 1000 × 15 = 15,000 ms at balanced power accuracy.
                    val mLocationRequest = LocationRequest.create().apply {
                        interval = 1000L * 15
                        priority = Priority.PRIORITY_BALANCED_POWER_ACCURACY
                    }
                    // The handler itself is the callback, and updates arrive on the main looper.
                    it.locationClient.requestLocationUpdates(mLocationRequest, it, Looper.getMainLooper())
                }
            }
        }
    }

    fun loadApiKey() {
        GlobalScope.launch {
            // If the metadata bundle is null or lacks proxi_cloud_api_key, setApiKey is not
            // called.
            metaDataParser.metaData?.getString("proxi_cloud_api_key")?.let {
                PCShared.setApiKey(it)
            }
        }
    }
}
