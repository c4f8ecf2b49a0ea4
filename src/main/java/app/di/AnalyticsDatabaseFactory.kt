/*
 * Builds a new AnalyticsDatabase through Room on every get() call, using the injected Application
 * as context.
 */
package app.di

import android.app.Application

import androidx.room.Room

import cloud.priravo.sdk.test.AnalyticsDatabase

import dagger.internal.Factory
import dagger.internal.Preconditions

import javax.inject.Provider

class AnalyticsDatabaseFactory(
        val applicationProvider: Provider<Application>
) : Factory<AnalyticsDatabase> {

    override fun get(): AnalyticsDatabase {
        // Room drops and recreates tables when no migration matches the stored schema version, and
        // does not reject queries run on the main thread.
        return Preconditions.checkNotNullFromProvides(Room.databaseBuilder(
                applicationProvider.get(),
                AnalyticsDatabase::class.java,
                "cloud_priravo_analytics_db_v2")
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .build())
    }
}
