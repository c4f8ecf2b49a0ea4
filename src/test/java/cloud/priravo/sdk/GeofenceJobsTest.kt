package cloud.priravo.sdk

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.location.Location
import app.di.SdkComponentImpl
import cloud.priravo.sdkv3.PCShared
import cloud.priravo.sdkv3.model.TransitionType
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.ShadowLocationServices

class GeofenceJobsTest : SdkTestBase() {
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val inOffice = location(52.5201, 13.4051)
    private val updated = "GEOFENCE CANNIBAL GEOFENCES UPDATED"

    private fun deliverBackgroundFix(fix: Location) =
        ShadowLocationServices.locationUpdates.single { it.pendingIntent != null }.deliver(app, fix)

    private fun reported() = PCShared.events.map { it.action.uuid.take(4) + "/" + it.transitionType + "/" + it.triggerType }

    @Test
    fun locationUpdateLogsFixAndRegistersNearestGeofences() {
        startSdk(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        loadLayout()
        SdkComponentImpl(app).enteredGeofenceStoreProvider.get().updateEntered("office", true)

        deliverBackgroundFix(inOffice)

        waitUntil { PCShared.customEvents.count { it.key == updated } == 2 && loggedRows("ObservedGeofence", "requestId").size == 3 }
        settle()
        assertEquals(listOf("LOCATION_UPDATE", "Registered new geofences", "Registered new geofences"), loggedRows("LoggerEntity", "location"))
        assertEquals(listOf("52.5201"), loggedRows("LocationEntry", "latitude"))
        assertEquals(listOf("office", "cafe", "station"), loggedRows("ObservedGeofence", "requestId"))
        val requests = ShadowLocationServices.geofences.map { it.request }
        val new = requests.single { it.initialTrigger == GeofencingRequest.INITIAL_TRIGGER_ENTER or GeofencingRequest.INITIAL_TRIGGER_DWELL }.geofences.associateBy { it.requestId }
        assertEquals(setOf("cafe", "station"), new.keys)
        assertEquals(Geofence.GEOFENCE_TRANSITION_DWELL or Geofence.GEOFENCE_TRANSITION_EXIT, new["cafe"]!!.transitionTypes)
        assertEquals(30_000, new["cafe"]!!.loiteringDelay)
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT, new["station"]!!.transitionTypes)
        val observed = requests.single { it.initialTrigger == GeofencingRequest.INITIAL_TRIGGER_EXIT }.geofences
        assertEquals(listOf("office"), observed.map { it.requestId })
    }

    @Test
    fun locationUpdateWithNoGeofencesNearbyRegistersNothing() {
        startSdk(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)

        deliverBackgroundFix(inOffice)

        waitUntil { loggedRows("LoggerEntity", "location") == listOf("LOCATION_UPDATE") }
        settle()
        assertTrue(ShadowLocationServices.geofences.isEmpty())
        assertTrue(PCShared.customEvents.none { it.key == updated })
    }

    @Test
    fun geofenceTransitionReportsActionsOnceAndNotifies() {
        addLauncher()
        startSdk(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        loadLayout()
        deliverBackgroundFix(location(52.0, 13.0))
        waitUntil { ShadowLocationServices.geofences.isNotEmpty() }

        ShadowLocationServices.deliverTransition(app, "office", Geofence.GEOFENCE_TRANSITION_ENTER, inOffice)
        waitUntil { notifications.size() == 1 }
        ShadowLocationServices.deliverTransition(app, "office", Geofence.GEOFENCE_TRANSITION_ENTER, inOffice)
        ShadowLocationServices.geofences.first().pendingIntent.send(app, 0, Intent().putExtra("gms_error_code", GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE))
        settle()

        assertEquals(listOf("0b7c/ENTER/office", "1c8d/ENTER/office"), reported())
        val notification = notifications.getNotification("0b7c1d4e-5f60-4a1b-9c2d-3e4f5a6b7c8d".hashCode())
        assertEquals("Welcome to the office", notification.extras.getString("android.title"))
        assertEquals("Your desk is on the 3rd floor.", notification.extras.getString("android.text"))

        ShadowLocationServices.deliverTransition(app, "office", Geofence.GEOFENCE_TRANSITION_EXIT, location(52.53, 13.42))
        waitUntil { notifications.size() == 2 }
        assertEquals("2d9e/EXIT/office", reported().last())
    }

    @Test
    fun foregroundFixInsideGeofenceReportsEnterOnce() {
        startSdk(Manifest.permission.ACCESS_FINE_LOCATION)
        loadLayout()
        val foreground = ShadowLocationServices.locationUpdates.single { it.callback != null }

        // Fixes that arrive together are reconciled one at a time.
        repeat(20) { foreground.deliver(app, inOffice) }
        waitUntil { notifications.size() == 1 }
        foreground.deliver(app, location(52.52005, 13.40505))
        foreground.deliver(app, location(10.0, 10.0))
        settle()

        assertEquals(listOf("0b7c/ENTER/office", "1c8d/ENTER/office"), reported())
        assertEquals(TransitionType.ENTER, PCShared.events.first().transitionType)
        assertEquals(1, notifications.size())
    }
}
