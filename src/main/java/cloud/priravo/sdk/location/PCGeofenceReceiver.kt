/*
 * Receives geofence transition broadcasts and hands each valid event to a transition handler. Each
 * onReceive builds a new component from the application, assembles the handler from that
 * component's providers, then parses the intent inside launchAsync. Events that fail to parse are
 * dropped silently, and events that carry an error code are dropped after the error is logged. The
 * nested provider builds the broadcast PendingIntent that targets this receiver.
 */
package cloud.priravo.sdk.location

import android.app.Application
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import app.core.launchAsync
import app.di.SdkComponentImpl
import geofence.GeofenceTransitionHandler
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingEvent
import javax.inject.Inject

class PCGeofenceReceiver : BroadcastReceiver() {

    @Inject
    lateinit var handleGeofenceTransition: GeofenceTransitionHandler

    companion object {
        val factory = GeofencePendingIntentProvider()
        /**
         * Logs the readable status string and returns true when the event reports an error,
         * otherwise false; the caller skips handling on true. The argument must be non-null
         * because it is dereferenced with !!.
         */
        fun reportGeofenceError(geofencingEvent: GeofencingEvent?): Boolean {
            return if (geofencingEvent!!.hasError()) {
                val errorMessage = GeofenceStatusCodes
                        .getStatusCodeString(geofencingEvent.errorCode)
                Log.e("Proxi.cloud SDK", "Geofencing Error: $errorMessage")
                true
            } else false
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        val app = context.applicationContext as Application
        val component = SdkComponentImpl(app)
        // The handler is assigned here, before launchAsync starts, so the async block always finds
        // it set.
        handleGeofenceTransition = GeofenceTransitionHandler(
            component.lifecycleStateProvider.get(),
            component.locationPermissionLevelProvider.get(),
            component.notificationHelperProvider.get(),
            component.notificationManagerProvider.get(),
            component.enteredGeofenceStoreProvider.get(),
            component.geofenceManagerProvider.get(),
            app
        )
        launchAsync {
            val geofencingEvent = GeofencingEvent.fromIntent(intent)
            // The null check runs first because reportGeofenceError dereferences its argument and
            // would throw on null.
            if (geofencingEvent != null && !reportGeofenceError(geofencingEvent)) {
                handleGeofenceTransition.handleGeofenceEvent(geofencingEvent)
            }
        }
    }



    class GeofencePendingIntentProvider {
        fun createPendingIntent(context: Context): PendingIntent {
            val intent = Intent(context, PCGeofenceReceiver::class.java)
            // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and refreshes its extras; from
            // API 31 (S) a mutability flag is required, and MUTABLE lets the sender fill in the
            // event data.
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
            // Request code 0, distinct from the location receiver's 1.
            return PendingIntent.getBroadcast(context, 0, intent, flags)
        }
    }
}
