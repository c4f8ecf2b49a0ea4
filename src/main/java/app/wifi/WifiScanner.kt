/*
 * Runs a Wi-Fi scan as a suspending call. awaitScanResults registers a broadcast receiver for the
 * scan-results action, then calls startScan, and suspends until a broadcast reports updated
 * results. The receiver then unregisters itself and resumes with the manager's results, or with an
 * empty list. Cancelling the coroutine unregisters the receiver instead.
 */
package app.wifi

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Build
import android.util.Log
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Starts Wi-Fi scans and suspends until their results are available.
 */
class WifiScanner(private val wifiManager: WifiManager?, private val application: Application) {

    @Suppress("DEPRECATION")
    suspend fun awaitScanResults(): List<ScanResult> = suspendCancellableCoroutine { cont ->
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Broadcasts that fail this check are ignored, so the receiver stays registered
                // and the coroutine keeps waiting for a later broadcast.
                if (isScanComplete(intent)) {
                    // Safely unregister ourselves right away
                    application.unregisterReceiver(this)

                    val results = try {
                        // A null manager or a failed read yields an empty list rather than an
                        // exception.
                        wifiManager?.scanResults ?: emptyList()
                    } catch (e: Exception) {
                        Log.e(WifiScanner::class.java.simpleName, "Wifi scan results could not be obtained:", e)
                        emptyList()
                    }

                    cont.resume(results)
                }
            }
        }

        class UnregisterOnCancel : (Throwable?) -> Unit {
            override fun invoke(cause: Throwable?) {
                try {
                    application.unregisterReceiver(receiver)
                } catch (e: Exception) {
                    Log.e(WifiScanner::class.java.simpleName, "Wifi scan receiver could not be unregistered:", e)
                }
            }
        }

        // An exception while unregistering here, for example if onReceive already unregistered the
        // receiver, is only logged.
        cont.invokeOnCancellation(UnregisterOnCancel())

        // Register, then start scan, otherwise we may miss it!
        application.registerReceiver(receiver, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        startScan()
    }

    private fun isScanComplete(intent: Intent): Boolean {
        // Depending on Android OS version, scan results may be partial/cached
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            // The extra defaults to false, so a broadcast without it counts as not complete.
            intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false)
        else
            true
    }

    /**
     * Returns false when the manager is null or startScan throws, otherwise whatever the manager
     * returns.
     */
    fun startScan(): Boolean {
        return try {
            @Suppress("DEPRECATION")
            wifiManager?.startScan() ?: false
        } catch (e: Exception) {
            Log.e(WifiScanner::class.java.simpleName, "Wifi scan could not be started:", e)
            return false
        }
    }
}
