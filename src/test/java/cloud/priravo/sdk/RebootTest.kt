package cloud.priravo.sdk

import android.content.Intent
import android.preference.PreferenceManager
import app.action.ProxiSdkBootstrap
import app.action.SdkBootstrap
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

@Suppress("DEPRECATION")
class RebootTest : SdkTestBase() {
    private val preferences get() = PreferenceManager.getDefaultSharedPreferences(app)

    @Before
    fun rememberLastLocation() {
        metaData().putString("proxi_cloud_api_key", "test-key")
        preferences.edit().putString("LAST_LOCATION", "52.52,13.405").commit()
    }

    private fun broadcast(intent: Intent) {
        app.sendBroadcast(intent)
        settle()
    }

    @Test
    fun bootStartsSdkAndForgetsLastLocation() {
        for (action in listOf(Intent.ACTION_BOOT_COMPLETED, "android.intent.action.QUICKBOOT_POWERON")) {
            SdkBootstrap.instance = null
            preferences.edit().putString("LAST_LOCATION", "52.52,13.405").commit()

            broadcast(Intent(action))

            assertTrue(action, SdkBootstrap.instance is ProxiSdkBootstrap)
            assertFalse(action, preferences.contains("LAST_LOCATION"))
        }
    }

    @Test
    fun otherActionOnlyForgetsLastLocation() {
        broadcast(Intent(app, RebootReceiver::class.java).setAction(Intent.ACTION_MY_PACKAGE_REPLACED))

        assertNull(SdkBootstrap.instance)
        assertFalse(preferences.contains("LAST_LOCATION"))
    }

    @Test
    fun disabledSdkIgnoresBoot() {
        disableSdk()

        broadcast(Intent(Intent.ACTION_BOOT_COMPLETED))

        assertNull(SdkBootstrap.instance)
        assertTrue(preferences.contains("LAST_LOCATION"))
    }
}
