/*
 * Provides helpers that reject mocked or out-of-range fixes and convert Wi-Fi scan timestamps to
 * wall-clock time.
 */
package app.core

import android.location.Location
import android.net.wifi.ScanResult
import android.os.Build
import android.os.SystemClock
import kotlin.math.abs

fun isUsableLocation(location: Location): Boolean =
    (if (Build.VERSION.SDK_INT >= 31) !location.isMock else !location.isFromMockProvider) &&
    ((abs(location.latitude) <= 90) && (abs(location.longitude) <= 180))

// Converts the scan's boot-relative microsecond timestamp to wall-clock milliseconds
fun toWallClockMillis(result: ScanResult): Long {
    // Boot instant in wall-clock milliseconds, used to shift the boot-relative value.
    val offset = System.currentTimeMillis() - SystemClock.elapsedRealtime()
    return (result.timestamp / 1_000) + offset
}
