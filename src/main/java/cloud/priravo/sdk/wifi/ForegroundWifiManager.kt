package cloud.priravo.sdk.wifi

import android.app.Application
import android.net.wifi.WifiManager
import androidx.lifecycle.Lifecycle
import app.core.toPCLocation
import app.core.toWallClockMillis
import app.geofence2.ResultSource
import app.lifecycle.LifecycleStateProvider
import app.settings.LocationConsentReporter
import app.settings.LocationPermissionLevel
import app.util.IndexHelper
import app.wifi.WifiScanner
import cloud.priravo.sdkv3.PCShared
import cloud.priravo.sdkv3.model.CustomEvent
import cloud.priravo.sdkv3.model.PCLocation
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Scans Wi-Fi and sends the networks found, each with its wall-clock time, as a custom event with
 * the location, the permission level and the foreground state.
 */
class ForegroundWifiManager(
    application: Application,
    @Suppress("UNUSED_PARAMETER") lifecycle: Lifecycle,
    private val location: ResultSource,
    private val lifecycleState: LifecycleStateProvider,
    private val locationLevel: LocationPermissionLevel,
    wifiManager: WifiManager?,
    @Suppress("UNUSED_PARAMETER") consentReporter: LocationConsentReporter,
) {
    private val wifiScanner = WifiScanner(wifiManager, application)

    @Suppress("DEPRECATION")
    suspend fun scanAndSend() {
        val networks = JsonArray()
        wifiScanner.awaitScanResults().forEach { result ->
            networks.add(JsonObject().apply {
                addProperty("ssid", result.SSID)
                addProperty("bssid", result.BSSID)
                addProperty("level", result.level)
                addProperty("timestamp", toWallClockMillis(result))
            })
        }
        val locationPermission = IndexHelper.decrement(locationLevel.getLocationLevel())
        val foregroundState = IndexHelper.decrement(lifecycleState.getForegroundState())
        val pcLocation = location.fetch().getOrNull()?.let { PCLocation.toPCLocation(it) }
        PCShared.sendCustomEvent(CustomEvent(WIFI_SCAN, networks.toString(), locationPermission, foregroundState, pcLocation))
    }

    companion object {
        const val WIFI_SCAN = "wifiScan"
    }
}
