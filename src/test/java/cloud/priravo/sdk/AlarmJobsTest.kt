package cloud.priravo.sdk

import android.Manifest
import android.app.AlarmManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.SystemClock
import cloud.priravo.sdk.analytics.LoadLayoutJob
import cloud.priravo.sdk.analytics.LoadLayoutReceiver
import cloud.priravo.sdk.analytics.SendAnalyticsJob
import cloud.priravo.sdk.analytics.SendAnalyticsReceiver
import cloud.priravo.sdk.wifi.jobs.ScanWifiJob
import cloud.priravo.sdk.wifi.receivers.WiFiBackgroundReceiver
import cloud.priravo.sdkv3.PCShared
import cloud.priravo.sdkv3.model.Action
import cloud.priravo.sdkv3.model.ActionType
import cloud.priravo.sdkv3.model.Content
import cloud.priravo.sdkv3.model.Event
import cloud.priravo.sdkv3.model.TransitionType
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.Jobs
import kotlin.math.abs

class AlarmJobsTest : SdkTestBase() {
    private val alarmManager get() = app.getSystemService(AlarmManager::class.java)!!

    @Test
    fun layoutRefreshLoadsLayoutAndSettingsAndSchedulesAgain() {
        startSdk(Manifest.permission.ACCESS_FINE_LOCATION)
        api.serve("/layout", javaClass.getResource("/example/layout.json")!!.readText())
        api.serve("/settings", "{\"enabled\": false}")

        fireAlarm(LoadLayoutReceiver::class.java)
        val jobs = Jobs.takeEnqueued()
        shadowOf(alarmManager).scheduledAlarms.forEach { alarmManager.cancel(it.operation!!) }
        jobs.forEach { Jobs.run(it) }

        assertEquals(listOf(LoadLayoutJob::class.java), jobs)
        assertEquals(listOf("station", "office"), PCShared.getNearestGeofences(48.0, 11.0, 2).map { it.identifier })
        assertFalse(PCShared.isEnabled)
        assertEquals(3, shadowOf(alarmManager).scheduledAlarms.size)
    }

    @Test
    fun analyticsSyncPostsQueuedEventsAndEmptiesQueue() {
        startSdk(Manifest.permission.ACCESS_FINE_LOCATION)
        waitUntil { PCShared.apiKey != null && PCShared.customEvents.isNotEmpty() }
        val action = Action(ActionType.DATA, 0, null, "a-uuid", TransitionType.ENTER, null, Content("s", "b", null))
        PCShared.reportEvent(Event(action, TransitionType.ENTER, null, 1L, "office", 1, 2))

        fireAlarm(SendAnalyticsReceiver::class.java)
        assertEquals(listOf(SendAnalyticsJob::class.java), Jobs.runEnqueued())

        val batch = api.received.single()
        assertEquals("/events", batch.path)
        assertEquals("test-key", batch.apiKey)
        assertTrue(batch.userAgent!!.startsWith(app.packageName))
        val body = JsonParser.parseString(batch.body).asJsonObject
        assertEquals("a-uuid", body["events"].asJsonArray.single().asJsonObject["action"].asJsonObject["uuid"].asString)
        assertEquals("locationConsent", body["customEvents"].asJsonArray.single().asJsonObject["key"].asString)
        assertTrue(PCShared.events.isEmpty() && PCShared.customEvents.isEmpty())
    }

    @Test
    fun wifiScanSendsNetworksWithWallClockTimes() {
        startSdk(Manifest.permission.ACCESS_FINE_LOCATION)
        waitUntil { PCShared.customEvents.isNotEmpty() }
        PCShared.customEvents.clear()
        val network = ScanResult().apply {
            SSID = "office-wifi"
            BSSID = "00:11:22:33:44:55"
            level = -50
            timestamp = SystemClock.elapsedRealtime() * 1000
        }
        shadowOf(app.getSystemService(WifiManager::class.java)).setScanResults(listOf(network))

        fireAlarm(WiFiBackgroundReceiver::class.java)
        assertEquals(listOf(ScanWifiJob::class.java), Jobs.runEnqueued())

        val event = PCShared.customEvents.single()
        assertEquals("wifiScan", event.key)
        val scanned = JsonParser.parseString(event.value).asJsonArray.single().asJsonObject
        assertEquals("00:11:22:33:44:55", scanned["bssid"].asString)
        assertTrue(abs(scanned["timestamp"].asLong - System.currentTimeMillis()) < 5_000)
    }

    @Test
    fun disabledSdkEnqueuesNothing() {
        startSdk(Manifest.permission.ACCESS_FINE_LOCATION)
        disableSdk()

        listOf(LoadLayoutReceiver::class.java, SendAnalyticsReceiver::class.java, WiFiBackgroundReceiver::class.java).forEach { fireAlarm(it) }

        assertTrue(Jobs.takeEnqueued().isEmpty())
    }
}
