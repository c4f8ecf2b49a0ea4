/*
 * Builds a new Moshi with only its built-in adapters on each get(); the shared instance holds no
 * state.
 */
package app.di

import com.squareup.moshi.Moshi

import dagger.internal.Factory
import dagger.internal.Preconditions

class MoshiFactory : Factory<Moshi> {

    override fun get(): Moshi {
        return Preconditions.checkNotNullFromProvides(Moshi.Builder().build())
    }

    companion object {
        val instance = MoshiFactory()
    }
}
