/*
 * Schedules an inexact repeating wakeup alarm through the injected AlarmManager and does nothing
 * when that manager is null.
 */
package alarm

import android.app.AlarmManager
import android.app.PendingIntent
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AlarmScheduler @Inject constructor(
    private val alarmManager: AlarmManager?,
) {
    /**
     * ms is the repeat interval, and the first trigger is 300,000 ms of elapsed realtime.
     */
    fun scheduleRepeating(ms: Long, pendingIntent: PendingIntent) {
        alarmManager?.setInexactRepeating(
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            5 * 60_000L, // fixed trigger time in elapsed realtime
            ms,
            pendingIntent
        )
    }
}
