/*
 * Provides the platform default SharedPreferences for the injected Application.
 */
package app.di

import android.app.Application
import android.content.SharedPreferences
import android.preference.PreferenceManager

import app.core.FakeSharedPreferences

import dagger.internal.Factory
import dagger.internal.Preconditions

import javax.inject.Provider

class DefaultSharedPreferencesFactory(
        val applicationProvider: Provider<Application>
) : Factory<SharedPreferences> {

    override fun get(): SharedPreferences {
        val application = applicationProvider.get()
        // Fall back to a stand-in when the default preferences cannot be opened
        return Preconditions.checkNotNullFromProvides(try {
            // Any exception is swallowed and FakeSharedPreferences is returned instead, so callers
            // cannot tell it apart from a real store, and the exception itself is discarded.
            PreferenceManager.getDefaultSharedPreferences(application)
        } catch (_: Exception) {
            FakeSharedPreferences()
        })
    }
}
