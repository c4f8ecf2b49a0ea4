/*
 * Supplies the process lifecycle's current state as read at the moment get() runs; the value is a
 * snapshot and does not follow later transitions.
 */
package app.di

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

import dagger.internal.Factory
import dagger.internal.Preconditions

class LifecycleStateFactory : Factory<Lifecycle.State> {

    override fun get(): Lifecycle.State =
            Preconditions.checkNotNullFromProvides(ProcessLifecycleOwner.get().lifecycle.currentState)

    companion object {
        val instance = LifecycleStateFactory()
    }
}
