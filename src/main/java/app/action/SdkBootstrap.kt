/*
 * Holds the process-wide SdkBootstrap singleton and builds the dependency component, while
 * subclasses implement scheduleReceivers.
 */
package app.action

import android.app.Application
import android.content.Context
import app.core.ProcessChecker
import app.di.SdkComponent
import app.di.SdkComponentImpl
import dagger.internal.Preconditions

public abstract class SdkBootstrap {

    public abstract fun scheduleReceivers()

    public companion object {

        @Volatile
        public var instance: SdkBootstrap? = null

        // Only the main process gets the full SDK setup; other processes get a lightweight handler.
        fun getInstance(application: Context): SdkBootstrap =
            instance ?: synchronized(this) {
                instance ?: (if (!ProcessChecker.isMainProcess(application)) {
                    ActionHandler()
                } else {
                    ProxiSdkBootstrap(application.applicationContext as Application)
                }).also { instance = it }
            }

        // Rejects a null application before building the component.
        fun createComponent(application: Application): SdkComponent {
            val checkedApplication = Preconditions.checkNotNull(application)
            Preconditions.checkBuilderRequirement(checkedApplication, Application::class.java)
            return SdkComponentImpl(checkedApplication)
        }
    }

}
