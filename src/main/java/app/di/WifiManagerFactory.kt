/*
 * Looks up the system WifiManager through ContextCompat; unlike the other factories it skips the
 * not-null check, so dependents receive null when the service is unavailable.
 */
package app.di

import android.app.Application
import android.net.wifi.WifiManager

import androidx.core.content.ContextCompat

import dagger.internal.Factory

import javax.inject.Provider

class WifiManagerFactory(
        val applicationProvider: Provider<Application>
) : Factory<WifiManager?> {

    override fun get(): WifiManager? {
        return ContextCompat.getSystemService(applicationProvider.get(), WifiManager::class.java)
    }
}
