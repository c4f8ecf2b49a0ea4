/*
 * Supplies the process-wide Lifecycle from ProcessLifecycleOwner; observers added to it see the
 * app move between foreground and background.
 */
package app.di

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

import dagger.internal.Factory
import dagger.internal.Preconditions

class ProcessLifecycleFactory : Factory<Lifecycle> {

    override fun get(): Lifecycle = Preconditions.checkNotNullFromProvides(ProcessLifecycleOwner.get().lifecycle)

    companion object {
        val instance = ProcessLifecycleFactory()
    }
}
