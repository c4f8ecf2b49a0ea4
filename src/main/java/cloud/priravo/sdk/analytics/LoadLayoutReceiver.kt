/*
 * Broadcast receiver that enqueues LoadLayoutJob only while PCShared.isEnabled is true; its
 * companion holds PendingIntent flags picked by API level.
 */
package cloud.priravo.sdk.analytics

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import cloud.priravo.sdkv3.PCShared

class LoadLayoutReceiver : BroadcastReceiver() {

    companion object {
        // FLAG_UPDATE_CURRENT, made immutable on API 23 and above
        @JvmField
        val pendingIntentFlags: Int =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            else PendingIntent.FLAG_UPDATE_CURRENT
    }

    override fun onReceive(context: Context, intent: Intent) {
        // With the SDK disabled the broadcast is dropped and nothing is queued.
        if (!PCShared.isEnabled) {
            return
        }
        // The application context is passed because the receiver's own context is only valid
        // during onReceive.
        LoadLayoutJob.enqueue(context.applicationContext)
    }
}
