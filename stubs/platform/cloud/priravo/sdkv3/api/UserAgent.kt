/*
 * Stand-in for the platform core library's user agent (cloud.priravo.sdkv3): the app and the
 * Android version, sent with each API call.
 */
package cloud.priravo.sdkv3.api

import android.content.Context
import android.os.Build

class UserAgent(context: Context) {
    private val value = "${context.packageName} (Android ${Build.VERSION.RELEASE}; SDK ${Build.VERSION.SDK_INT})"

    override fun toString() = value
}
