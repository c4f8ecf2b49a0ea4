/*
 * Wraps the injected Application in NotificationManagerCompat, building a new wrapper on each
 * get() call for posting and cancelling notifications.
 */
package app.di

import android.app.Application

import androidx.core.app.NotificationManagerCompat

import dagger.internal.Factory
import dagger.internal.Preconditions

import javax.inject.Provider

class NotificationManagerFactory(
        val applicationProvider: Provider<Application>
) : Factory<NotificationManagerCompat> {

    override fun get(): NotificationManagerCompat =
            Preconditions.checkNotNullFromProvides(NotificationManagerCompat.from(applicationProvider.get()))
}
