package cloud.priravo.sdk

import android.Manifest
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.NotificationManager
import android.os.Process
import app.action.ActionHandler
import app.action.ProxiSdkBootstrap
import app.action.SdkBootstrap
import app.core.PlayServicesChecker
import cloud.priravo.sdk.analytics.LoadLayoutReceiver
import cloud.priravo.sdk.analytics.SendAnalyticsReceiver
import cloud.priravo.sdk.location.PCLocationReceiver
import cloud.priravo.sdk.wifi.receivers.WiFiBackgroundReceiver
import cloud.priravo.sdkv3.PCShared
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.ShadowLocationServices

class StartTest : SdkTestBase() {
    /**
     * A getter, so each use reads the shadow of the current test's AlarmManager.
     */
    private val alarmManager get() = shadowOf(app.getSystemService(AlarmManager::class.java))

    @Test
    fun startSchedulesAlarmsRequestsLocationAndReportsConsent() {
        metaData().putString("proxi_cloud_api_key", "test-key")
        grant(Manifest.permission.ACCESS_FINE_LOCATION)

        val sdk = SdkBootstrap.getInstance(app)

        assertTrue(sdk is ProxiSdkBootstrap)
        // The map is keyed by receiver, so two alarms for one receiver would collapse into one
        // entry.
        val alarms = alarmManager.scheduledAlarms.associate { shadowOf(it.operation).savedIntent.component!!.className to it.interval }
        // 20 min is 1_200_000 ms, 4 h is 14_400_000 ms and 12 h is 43_200_000 ms.
        assertEquals(
            mapOf(
                WiFiBackgroundReceiver::class.java.name to 1_200_000L,
                SendAnalyticsReceiver::class.java.name to 14_400_000L,
                LoadLayoutReceiver::class.java.name to 43_200_000L,
            ),
            alarms,
        )
        assertNotNull(app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("proxi_cloud_geolocation_push_notifications"))
        // single() also checks that a later request for the same receiver replaced the earlier one
        // rather than adding a second.
        val background = ShadowLocationServices.locationUpdates.single { it.pendingIntent != null }
        assertEquals(PCLocationReceiver.factory.createPendingIntent(app), background.pendingIntent)
        assertEquals(500f, background.request.minUpdateDistanceMeters)
        val foreground = ShadowLocationServices.locationUpdates.single { it.callback != null }
        assertTrue(foreground.callback === (sdk as ProxiSdkBootstrap).foregroundGeofenceService)
        assertEquals(15_000L, foreground.request.intervalMillis)
        // The API key and the consent event arrive off the main thread, hence the waits.
        waitUntil { PCShared.apiKey == "test-key" }
        // Fine location without background location is reported as whenInUse.
        waitUntil { PCShared.customEvents.any { it.key == "locationConsent" && it.value == """{"locationConsent":"whenInUse"}""" } }
    }

    @Test
    fun withoutPlayServicesStartUsesPlatformLocation() {
        // Set after resetProcess has cleared the cache and before start, so start reads false
        // instead of asking the shadow, which answers SUCCESS.
        PlayServicesChecker.cachedAvailable = false
        // The device's last known position is what the consent event carries as its location.
        placeDevice(location(52.52, 13.405))

        startSdk(Manifest.permission.ACCESS_FINE_LOCATION)

        // Without Play services the three alarms remain, but no Play services location request is
        // made.
        assertEquals(3, alarmManager.scheduledAlarms.size)
        assertTrue(ShadowLocationServices.locationUpdates.isEmpty())
        waitUntil { PCShared.customEvents.isNotEmpty() }
        assertEquals(52.52, PCShared.customEvents.single().location!!.latitude, 1e-9)
    }

    @Test
    fun otherProcessGetsActionHandlerThatSchedulesNothing() {
        // A process name other than the package name marks this as a secondary process.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(
            listOf(ActivityManager.RunningAppProcessInfo("${app.packageName}:remote", Process.myPid(), null))
        )

        assertTrue(SdkBootstrap.getInstance(app) is ActionHandler)
        assertTrue(alarmManager.scheduledAlarms.isEmpty())
        assertTrue(ShadowLocationServices.locationUpdates.isEmpty())
    }
}
