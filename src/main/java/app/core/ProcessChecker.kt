/*
 * Decides whether the caller runs in the app's default process by matching its pid and the
 * application's process name among running processes, then caches the answer.
 */
package app.core

import android.app.ActivityManager
import android.content.Context
import android.os.Process

object ProcessChecker {
    var cachedMainProcess: Boolean? = null

    fun isMainProcess(context: Context): Boolean {
        if (cachedMainProcess == null) {
            cachedMainProcess =
                (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?)
                    ?.runningAppProcesses
                    ?.let {
                        val processName =
                            context.applicationInfo.processName
                        val pid = Process.myPid()
                        it.isNotEmpty() && it.any {
                            it.pid == pid && it.processName == processName
                        }
                    } ?: false
        }
        // A missing activity service or process list caches false, so later calls do not retry.
        return cachedMainProcess ?: false
    }
}
