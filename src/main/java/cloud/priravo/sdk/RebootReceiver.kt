/*
 * Restarts the SDK after boot when PCShared is enabled.
 */
package cloud.priravo.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import app.action.SdkBootstrap
import cloud.priravo.sdkv3.PCShared

class RebootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (PCShared.isEnabled) {
            // Covers the standard boot action and the quick-boot power-on action.
            if (Intent.ACTION_BOOT_COMPLETED == intent.action || "android.intent.action.QUICKBOOT_POWERON" == intent.action) {
                SdkBootstrap.getInstance(context)
            }
            // Runs for any action while enabled, clearing LAST_LOCATION synchronously through
            // commit.
            PreferenceManager.getDefaultSharedPreferences(context.applicationContext).edit().putString("LAST_LOCATION", null).commit()
        }
    }
}
