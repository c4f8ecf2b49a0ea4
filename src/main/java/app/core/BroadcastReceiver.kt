package app.core

import android.content.BroadcastReceiver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.EmptyCoroutineContext

fun BroadcastReceiver.launchAsync(block: suspend CoroutineScope.() -> Unit) {
    // goAsync must be called on the main thread before onReceive returns, keeping the broadcast
    // alive past it.
    val pendingResult = goAsync()

    // The pending result is finished once the block completes or fails
    CoroutineScope(SupervisorJob()).launch(EmptyCoroutineContext) {
        try { block() }
        finally { pendingResult.finish() }
    }
}
