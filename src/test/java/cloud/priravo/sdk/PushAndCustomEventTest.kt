package cloud.priravo.sdk

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import cloud.priravo.sdk.firebase.jobs.HandleFcmJob
import cloud.priravo.sdk.location.services.HandleCustomEventService
import cloud.priravo.sdkv3.PCShared
import cloud.priravo.sdkv3.model.ActionType
import cloud.priravo.sdkv3.model.TransitionType
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.Jobs

class PushAndCustomEventTest : SdkTestBase() {
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val eid = "4fb05182-93a4-4e5f-b061-7c8d9eafb0c1"

    @Before
    fun placeDevice() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION)
        placeDevice(location(52.52, 13.405))
    }

    private fun push(vararg data: Pair<String, String>) = Jobs.run(
        HandleFcmJob::class.java,
        Intent(app, HandleFcmJob::class.java).putExtra("REMOTE_MESSAGE", RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } })),
    )

    @Test
    fun pushDataMessageNotifiesAndReportsEvent() {
        push("eid" to eid, "action_type" to "1", "subject" to "Sale", "body" to "All shoes -20%",
            "url" to "https://example.org/sale", "payload" to """{"shop":7}""", "trigger_id" to "campaign-9")

        val notification = notifications.getNotification(eid.hashCode())
        assertEquals("Sale", notification.extras.getString("android.title"))
        assertEquals("All shoes -20%", notification.extras.getString("android.text"))
        val event = PCShared.events.single()
        assertEquals(eid, event.action.uuid)
        assertEquals(ActionType.NOTIFICATION, event.action.actionType)
        assertEquals("https://example.org/sale", event.action.content.uri)
        assertEquals("7", event.action.content.payload!!["shop"].toString())
        assertEquals(TransitionType.ENTER, event.transitionType)
        assertEquals(52.52, event.location!!.latitude, 1e-9)
        assertEquals("campaign-9", event.triggerType)
    }

    @Test
    fun pushWithoutTextOrUrlShowsNoNullAndOpensTheApp() {
        addLauncher()
        push("eid" to eid, "action_type" to "1")

        val notification = notifications.getNotification(eid.hashCode())
        assertEquals("", notification.extras.getCharSequence("android.title").toString())
        assertEquals(Intent.ACTION_MAIN, shadowOf(notification.contentIntent).savedIntent.action)
        assertEquals(null, PCShared.events.single().action.content.uri)
    }

    @Test
    fun notificationMessageOrMissingIdsAreIgnored() {
        push("gcm.n.e" to "1", "gcm.n.title" to "Sale", "eid" to eid, "action_type" to "1")
        push("action_type" to "1", "subject" to "Sale")
        push("eid" to eid, "subject" to "Sale")

        assertEquals(0, notifications.size())
        assertTrue(PCShared.events.isEmpty())
    }

    @Test
    fun customEventIsQueuedWithStatesAndLocation() {
        val intent = Intent(app, HandleCustomEventService::class.java)

        Jobs.run(HandleCustomEventService::class.java, Intent(intent).putExtra("KEY", "purchase").putExtra("VALUE", "42"))
        Jobs.run(HandleCustomEventService::class.java, Intent(intent).putExtra("KEY", "purchase"))

        val event = PCShared.customEvents.single()
        assertEquals("purchase" to "42", event.key to event.value)
        assertEquals(1, event.locationPermission)
        assertEquals(1, event.foregroundState)
        assertEquals(13.405, event.location!!.longitude, 1e-9)
    }
}
