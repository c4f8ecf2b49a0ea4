/*
 * Reacts to a broadcast by queuing ScanWifiJob through JobIntentService, doing nothing while
 * PCShared.isEnabled is false; the companion holds PendingIntent flags picked by API level.
 */
package cloud.priravo.sdk.wifi.receivers

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.JobIntentService

import cloud.priravo.sdk.wifi.jobs.ScanWifiJob
import cloud.priravo.sdkv3.PCShared

class WiFiBackgroundReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (!PCShared.isEnabled) {
            return
        }

        // The job id is derived from the job's class name (0 if it has none)
        JobIntentService.enqueueWork(
                context.applicationContext,
                ScanWifiJob::class.java,
                ScanWifiJob::class.qualifiedName.hashCode(),
                Intent(context.applicationContext, ScanWifiJob::class.java))
    }

    companion object {
        @JvmField
        val pendingIntentFlags: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
    }
}
