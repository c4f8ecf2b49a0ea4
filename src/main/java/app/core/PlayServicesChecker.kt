/*
 * Determines whether Google Play Services and its location library are usable, storing the first
 * answer in a public field that later calls return without checking again.
 */
package app.core

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

object PlayServicesChecker {
    var cachedAvailable: Boolean? = null

    fun isPlayServicesAvailable(context: Context): Boolean =
        cachedAvailable ?: run {
            var available = false
            try {
                // Fails when the Play Services library is not on the classpath
                Class.forName("com.google.android.gms.common.GoogleApiAvailability")
                if (GoogleApiAvailability.getInstance()
                        .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
                ) {
                    // Also requires the location classes, so a missing location library leaves the
                    // result false.
                    Class.forName("com.google.android.gms.location.LocationServices")
                    available = true
                }
            } catch (_: Throwable) {
            }; available
        }.also { cachedAvailable = it }
}
