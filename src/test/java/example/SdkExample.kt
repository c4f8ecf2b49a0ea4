package example

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.location.Location
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.SystemClock
import android.preference.PreferenceManager
import app.action.SdkBootstrap
import cloud.priravo.sdk.addLauncher
import cloud.priravo.sdk.analytics.LoadLayoutReceiver
import cloud.priravo.sdk.analytics.SendAnalyticsReceiver
import cloud.priravo.sdk.fireAlarm
import cloud.priravo.sdk.firebase.jobs.HandleFcmJob
import cloud.priravo.sdk.grant
import cloud.priravo.sdk.location
import cloud.priravo.sdk.location.services.HandleCustomEventService
import cloud.priravo.sdk.loggedRows
import cloud.priravo.sdk.metaData
import cloud.priravo.sdk.placeDevice
import cloud.priravo.sdk.settle
import cloud.priravo.sdk.waitUntil
import cloud.priravo.sdk.wifi.receivers.WiFiBackgroundReceiver
import cloud.priravo.sdkv3.PCShared
import com.google.android.gms.location.Geofence
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonParser
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.ApiServer
import standin.Jobs
import standin.ShadowLocationServices
import java.io.File
import java.util.UUID

/**
 * The app: it starts the SDK from onCreate. The lines before that are Android's part, played here:
 * the app's meta-data, the permission the user granted, the main process and a launcher activity.
 */
class ExampleApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Set before getInstance, which in any other process starts only an ActionHandler.
        applicationInfo.processName = packageName
        metaData().putString("proxi_cloud_api_key", "example-api-key")
        grant(Manifest.permission.ACCESS_FINE_LOCATION)
        addLauncher()
        // Robolectric runs onCreate before run(), so the SDK is already starting when the test
        // body begins.
        SdkBootstrap.getInstance(this)
    }
}

/**
 * Plays Android, the device, Play services and the platform's API around ExampleApp, drives each
 * job of the SDK once, and prints what it did. Options (system properties):
 * example.layout, a layout file for the API to serve (default: example/layout.json), and
 * example.positions, where the device is first and then, as "lat,lon;lat,lon".
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApp::class)
class SdkExample {
    private val app = RuntimeEnvironment.getApplication()
    private val notificationManager = app.getSystemService(NotificationManager::class.java)!!
    /**
     * IDs of notifications already printed. Set.add returns false for these, so each notification
     * prints once.
     */
    private val shown = mutableSetOf<Int>()
    /**
     * Counts of queued entries already printed. report() skips that many.
     */
    private var eventsShown = 0
    private var customEventsShown = 0

    @Test
    fun run() = ApiServer().use { api ->
        val layout = System.getProperty("example.layout")?.let { File(it).readText() }
            ?: javaClass.getResource("/example/layout.json")!!.readText()
        // "52.5201,13.4051;52.5231,13.4111" gives two fixes. The first is where the device starts
        // and the last where it ends, so a single position serves as both. A malformed entry
        // throws.
        val positions = System.getProperty("example.positions", "52.5201,13.4051;52.5231,13.4111").split(";")
            .map { position -> position.split(",").let { location(it[0].trim().toDouble(), it[1].trim().toDouble()) } }
        api.serve("/layout", layout)
        api.serve("/settings", """{"enabled": true}""")

        step("1. Start: ExampleApp.onCreate -> SdkBootstrap.getInstance")
        // Start finishes off the main thread. The API key and the consent custom event mark that
        // it is done.
        waitUntil { PCShared.apiKey != null && PCShared.customEvents.isNotEmpty() }
        println("bootstrap: ${SdkBootstrap.instance?.javaClass?.simpleName}, API key set: ${PCShared.apiKey}")
        shadowOf(app.getSystemService(android.app.AlarmManager::class.java)).scheduledAlarms.forEach {
            println("alarm: every ${it.interval} ms -> ${shadowOf(it.operation).savedIntent.component?.shortClassName}")
        }
        ShadowLocationServices.locationUpdates.forEach {
            println("Play services location request: every ${it.request.intervalMillis} ms, ${it.request.minUpdateDistanceMeters} m, to ${it.pendingIntent?.let { "PCLocationReceiver" } ?: it.callback?.javaClass?.simpleName}")
        }
        report()

        step("3. Layout refresh: the 12 h alarm")
        // The alarm only enqueues work. Robolectric's JobScheduler never runs it, so runEnqueued
        // does.
        fireAlarm(LoadLayoutReceiver::class.java)
        println("jobs run: ${Jobs.runEnqueued().map { it.simpleName }}")
        println("geofences nearest to the device: ${PCShared.getNearestGeofences(positions[0].latitude, positions[0].longitude, 100).map { it.identifier }}")

        step("8. Foreground location: a fix at ${positions[0].latitude},${positions[0].longitude}")
        // Placed first, so a last-location query during handling returns this same fix.
        placeDevice(positions[0])
        ShadowLocationServices.locationUpdates.first { it.callback != null }.deliver(app, positions[0])
        // The callback was posted to its looper, and settle runs it along with its follow-up work.
        settle()
        report()

        step("6. Background location update: the user allowed background location; a fix at ${positions.last().latitude},${positions.last().longitude}")
        // Granted before the fix arrives, so the receiver handles it with background access.
        grant(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        placeDevice(positions.last())
        ShadowLocationServices.locationUpdates.first { it.pendingIntent != null }.deliver(app, positions.last())
        waitUntil { loggedRows("LoggerEntity", "location").isNotEmpty() }
        // The logged row shows the fix was handled. settle lets the geofence registration that
        // follows finish.
        settle()
        println("LoggerEntity: ${loggedRows("LoggerEntity", "location || ' @ ' || latitude || ',' || longitude")}")
        println("LocationEntry: ${loggedRows("LocationEntry", "latitude || ',' || longitude || ' ±' || accuracy || ' m'")}")
        println("ObservedGeofence: ${loggedRows("ObservedGeofence", "requestId || ' r=' || radius")}")
        ShadowLocationServices.geofences.forEach { registered ->
            println("Play services geofences, initial trigger ${registered.request.initialTrigger}: " +
                registered.request.geofences.map { "${it.requestId} (transitions ${it.transitionTypes}, loitering ${it.loiteringDelay} ms)" })
        }
        report()

        step("7. Geofence transitions: the device entered the geofence it is at and left the one it came from")
        val entered = nearestRegistered(positions.last())
        // A geofence registered for dwell gets DWELL, otherwise ENTER. With the Play services
        // values ENTER 1, EXIT 2 and DWELL 4, types 5 give DWELL.
        val transition = if (entered.transitionTypes and Geofence.GEOFENCE_TRANSITION_DWELL != 0) Geofence.GEOFENCE_TRANSITION_DWELL else Geofence.GEOFENCE_TRANSITION_ENTER
        ShadowLocationServices.deliverTransition(app, entered.requestId, transition, positions.last())
        settle()
        // The exit is for the geofence nearest the start, but it is triggered at the end position,
        // where the device now is.
        ShadowLocationServices.deliverTransition(app, nearestRegistered(positions[0]).requestId, Geofence.GEOFENCE_TRANSITION_EXIT, positions.last())
        settle()
        report()

        step("9. Push data message: HandleFcmJob")
        val message = Bundle().apply {
            putString("eid", UUID.randomUUID().toString())
            putString("action_type", "1")
            putString("subject", "Weekend sale")
            putString("body", "Everything in store 20% off")
            putString("url", "https://example.org/sale")
            putString("payload", """{"campaign": 7}""")
            putString("trigger_id", "push-campaign-7")
        }
        Jobs.run(HandleFcmJob::class.java, Intent(app, HandleFcmJob::class.java).putExtra("REMOTE_MESSAGE", RemoteMessage(message)))
        report()

        step("10. Custom event from the app: HandleCustomEventService")
        Jobs.run(HandleCustomEventService::class.java, Intent(app, HandleCustomEventService::class.java).putExtra("KEY", "purchase").putExtra("VALUE", "49.90"))
        report()

        step("5. Wi-Fi scan: the 20 min alarm")
        shadowOf(app.getSystemService(WifiManager::class.java)).setScanResults(listOf("office-guest", "cafe-free").mapIndexed { index, ssid ->
            @Suppress("DEPRECATION")
            ScanResult().apply {
                SSID = ssid
                BSSID = "02:00:00:00:00:0$index"
                level = -40 - 10 * index
                // ScanResult.timestamp counts microseconds since boot, so 5 000 ms elapsed gives 5
                // 000 000.
                timestamp = SystemClock.elapsedRealtime() * 1000
            }
        })
        fireAlarm(WiFiBackgroundReceiver::class.java)
        println("jobs run: ${Jobs.runEnqueued().map { it.simpleName }}")
        report()

        step("2. Reboot: BOOT_COMPLETED")
        @Suppress("DEPRECATION")
        val preferences = PreferenceManager.getDefaultSharedPreferences(app)
        // commit() writes synchronously, so the value is stored before the boot receiver can read
        // it.
        preferences.edit().putString("LAST_LOCATION", "${positions.last().latitude},${positions.last().longitude}").commit()
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        settle()
        println("bootstrap: ${SdkBootstrap.instance?.javaClass?.simpleName}, LAST_LOCATION kept: ${preferences.contains("LAST_LOCATION")}")

        step("4. Analytics sync: the 4 h alarm")
        fireAlarm(SendAnalyticsReceiver::class.java)
        println("jobs run: ${Jobs.runEnqueued().map { it.simpleName }}")
        api.received.forEach { batch ->
            val body = JsonParser.parseString(batch.body).asJsonObject
            println("API received POST ${batch.path} (key ${batch.apiKey}, ${batch.userAgent}):")
            body["events"].asJsonArray.map { it.asJsonObject }.forEach {
                println("  event ${it["transitionType"].asString} ${it["action"].asJsonObject["actionType"].asString} action ${it["action"].asJsonObject["uuid"].asString}, trigger ${it["triggerType"].asString}")
            }
            body["customEvents"].asJsonArray.map { it.asJsonObject }.forEach { println("  custom event ${it["key"].asString} = ${it["value"].asString}") }
        }
        // What stays queued after the POST is what the sync did not clear.
        println("queued after the sync: ${PCShared.events.size} events, ${PCShared.customEvents.size} custom events")
    }

    private fun step(title: String) = println("\n== $title")

    private fun nearestRegistered(position: Location) = ShadowLocationServices.geofences.flatMap { it.request.geofences }.minBy {
        // distanceBetween writes the distance in metres into the first element of the array.
        FloatArray(1).also { distance -> Location.distanceBetween(position.latitude, position.longitude, it.latitude, it.longitude, distance) }[0]
    }

    /** Prints the events, custom events and notifications that are new since the last report. */
    private fun report() {
        PCShared.events.drop(eventsShown).forEach {
            println("event queued: ${it.transitionType} ${it.action.actionType} \"${it.action.content.subject}\", trigger ${it.triggerType}")
        }
        PCShared.customEvents.drop(customEventsShown).forEach { println("custom event queued: ${it.key} = ${it.value}") }
        eventsShown = PCShared.events.size
        customEventsShown = PCShared.customEvents.size
        // Set.add is true only for an ID not yet printed.
        notificationManager.activeNotifications.filter { shown.add(it.id) }.forEach {
            val opens = shadowOf(it.notification.contentIntent).savedIntent
            println("notification ${it.id}: \"${it.notification.extras.getString("android.title")}\" / \"${it.notification.extras.getString("android.text")}\", opens ${opens.action} ${opens.dataString ?: opens.component?.shortClassName}")
        }
    }
}
