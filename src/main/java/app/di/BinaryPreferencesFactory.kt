/*
 * Opens the app's SharedPreferences as a binary preferences store, folding in data from two older
 * stores, and returns FakeSharedPreferences if any step throws.
 */
package app.di

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import com.ironz.binaryprefs.BinaryPreferencesBuilder

import app.core.FakeSharedPreferences

import dagger.internal.Factory
import dagger.internal.Preconditions

import javax.inject.Provider

class BinaryPreferencesFactory(
        val applicationProvider: Provider<Application>
) : Factory<SharedPreferences> {

    override fun get(): SharedPreferences {
        val application = applicationProvider.get()

        // Migrates both older preference stores into the current one
        return Preconditions.checkNotNullFromProvides(try {
            val oldName = "cloud.priravo.preferences"
            val previousName = "cloud.priravo.preferences_v2"

            val name = "cloud_priravo_preferences_v3"

            // The oldest store is a platform SharedPreferences file, while the middle one is
            // itself a binary store; both are opened first so they can feed the migration below.
            val defaultPreferences = application.getSharedPreferences(oldName, Context.MODE_PRIVATE)
            val binaryPreferences = BinaryPreferencesBuilder(application)
                    .name(previousName).build()

            BinaryPreferencesBuilder(application)
                    .name(name)
                    .migrateFrom(defaultPreferences)
                    .migrateFrom(binaryPreferences)
                    .build()

        } catch (_: Exception) {
            // Any exception from opening or migrating lands here, and callers receive
            // FakeSharedPreferences with no sign that the real store failed.
            FakeSharedPreferences()
        })
    }
}
