/*
 * Background work that sends a custom key/value event together with the location permission level,
 * the foreground state and, when one can be fetched, the current location. onCreate fills the
 * three dependencies from a new component, and that always happens before onHandleWork reads them.
 * onHandleWork reads the KEY and VALUE extras and sends nothing if either one is missing. It wraps
 * the location fetch and the send in runBlocking, so the worker thread waits until the event has
 * been sent.
 */
package cloud.priravo.sdk.location.services

import android.content.Intent
import androidx.core.app.JobIntentService
import app.core.toPCLocation
import app.di.SdkComponentImpl
import app.geofence2.ResultSource
import app.lifecycle.LifecycleStateProvider
import app.settings.LocationPermissionLevel
import app.util.IndexHelper
import cloud.priravo.sdkv3.PCShared
import cloud.priravo.sdkv3.model.CustomEvent
import cloud.priravo.sdkv3.model.PCLocation
import javax.inject.Inject
import kotlinx.coroutines.runBlocking

class HandleCustomEventService : JobIntentService() {
    @Inject
    lateinit var locationPermissionLevel: LocationPermissionLevel

    @Inject
    lateinit var lifecycleStateProvider: LifecycleStateProvider

    @Inject
    lateinit var locationSource: ResultSource


    override fun onCreate() {
        super.onCreate()
        val app = application
        val component = SdkComponentImpl(app)
        locationPermissionLevel = component.locationPermissionLevelProvider.get()
        lifecycleStateProvider = component.lifecycleStateProvider.get()
        locationSource = component.locationSourceProvider.get()
    }

    override fun onHandleWork(intent: Intent) {


        val key = intent.getStringExtra("KEY")
        val value = intent.getStringExtra("VALUE")

        // runBlocking is used because onHandleWork runs on a background worker thread, and
        // returning early would end the work.
        runBlocking {
            if (key != null && value != null) {
                val locationPermission = IndexHelper.decrement(locationPermissionLevel.getLocationLevel())
                val lifecycleState = IndexHelper.decrement(lifecycleStateProvider.getForegroundState())

                // If fetch fails, getOrNull yields null and the event is still sent, just without
                // a location.
                val pcLocation = locationSource.fetch().getOrNull()?.let { PCLocation.toPCLocation(it) }

                val customEvent = CustomEvent(key, value, locationPermission, lifecycleState, pcLocation)
                PCShared.sendCustomEvent(customEvent)
            }
        }

    }
}
