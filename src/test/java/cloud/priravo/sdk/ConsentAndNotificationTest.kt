package cloud.priravo.sdk

import android.Manifest
import android.app.Notification
import android.content.Intent
import app.di.SdkComponentImpl
import cloud.priravo.sdkv3.PCShared
import cloud.priravo.sdkv3.model.Action
import cloud.priravo.sdkv3.model.ActionType
import cloud.priravo.sdkv3.model.Content
import cloud.priravo.sdkv3.model.TransitionType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class ConsentAndNotificationTest : SdkTestBase() {
    private fun action(type: ActionType, uri: String?, imageUri: String? = null) =
        Action(type, 0, null, "uuid-$type", TransitionType.ENTER, null, Content("Subject", "Body", uri, imageUri), "instance-$type")

    private fun build(action: Action): Notification = SdkComponentImpl(app).notificationHelperProvider.get().buildNotification(action)

    private val Notification.template get() = extras.getString(Notification.EXTRA_TEMPLATE)

    @Test
    fun consentIsReportedWhenItChanges() {
        val reporter = SdkComponentImpl(app).consentReporterProvider.get()
        val report = { runBlocking(Dispatchers.Default) { reporter.reportLocationConsent() } }

        report()
        report()
        grant(Manifest.permission.ACCESS_FINE_LOCATION)
        report()
        grant(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        report()

        assertEquals(listOf("none", "whenInUse", "always").map { """{"locationConsent":"$it"}""" }, PCShared.customEvents.map { it.value })
    }

    @Test
    fun inAppOpensLaunchIntentAndOthersViewTheirUri() {
        val launcher = addLauncher()

        val inApp = build(action(ActionType.IN_APP, null))
        val view = build(action(ActionType.NOTIFICATION, "https://example.org/offer"))

        val launch = shadowOf(inApp.contentIntent).savedIntent
        assertEquals(launcher, launch.component)
        assertEquals("instance-IN_APP", launch.getStringExtra("INSTANCE_UUID"))
        val open = shadowOf(view.contentIntent).savedIntent
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("https://example.org/offer", open.dataString)
        assertEquals(R.drawable.proxi_cloud_default_notification_icon, view.smallIcon.resId)
        assertEquals(Notification.BigTextStyle::class.java.name, view.template)
    }

    @Test
    fun imageGivesPictureStyleAndMetaDataIcon() {
        api.serve("/offer.png", File("src/main/res/drawable/proxi_cloud_default_notification_icon.png").readBytes())
        metaData().putInt("cloud.priravo.notification.small_icon", android.R.drawable.ic_dialog_info)
        val image = action(ActionType.NOTIFICATION, "https://example.org/offer", "${api.address}/offer.png")

        val thumbnail = build(image)
        metaData().putBoolean("cloud.priravo.notification.thumbnail_enabled", false)
        val noThumbnail = build(image)

        assertEquals(android.R.drawable.ic_dialog_info, thumbnail.smallIcon.resId)
        assertEquals(Notification.BigPictureStyle::class.java.name, thumbnail.template)
        assertNotNull(thumbnail.getLargeIcon())
        assertEquals(Notification.BigPictureStyle::class.java.name, noThumbnail.template)
        assertNull(noThumbnail.getLargeIcon())
    }
}
