/*
 * Maps the injected lifecycle state to 1 when it is at least STARTED and to 2 otherwise, fixed for
 * this singleton.
 */
package app.lifecycle

import androidx.lifecycle.Lifecycle
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LifecycleStateProvider @Inject constructor(
    private val lifecycleState: Lifecycle.State
) {
    fun getForegroundState(): Int {
        return if (lifecycleState.isAtLeast(Lifecycle.State.STARTED)) 1 else 2
    }
}
