/*
 * Receives location update broadcasts, stores the newest fix in two local tables, and passes it to
 * the geofence location callback. onReceive resolves the callback from a new component. Inside
 * launchAsync it extracts the LocationResult and stops when there is no result or no last
 * location. It then writes a log row and a session location row, and finally calls
 * onLocationChanged with the same fix. The nested provider builds the broadcast PendingIntent that
 * targets this receiver.
 */
package cloud.priravo.sdk.location

import android.app.Application
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Build
import app.core.launchAsync
import app.database.LocationEntry
import app.database.LoggerEntity
import app.di.SdkComponentImpl
import app.geofence2.LocationCallback2
import cloud.priravo.sdk.loggerdatabase.LoggerDatabase
import com.google.android.gms.location.LocationResult
import javax.inject.Inject

class PCLocationReceiver: BroadcastReceiver() {
    @Inject
    lateinit var pcGeofenceManager: LocationCallback2

    companion object {

        val factory = LocationPendingIntentProvider()
    }
    override fun onReceive(context: Context, intent: Intent) {
        val app = context.applicationContext as Application
        val component = SdkComponentImpl(app)
        pcGeofenceManager = component.geofenceManagerProvider.get()
        launchAsync {
            val locationResult = LocationResult.extractResult(intent)
                ?: return@launchAsync // could not extract location result

            // This early return is what makes the later !! on lastLocation hold.
            locationResult.lastLocation ?: return@launchAsync

            val loggerDao = LoggerDatabase.factory.getInstance(app).getLoggerDao()
            // The log row keeps only the tag, time, latitude and longitude; accuracy goes only to
            // the session table below.
            loggerDao.insertEntry(
                LoggerEntity(
                "LOCATION_UPDATE",
                locationResult.lastLocation!!.time,
                locationResult.lastLocation!!.latitude,
                locationResult.lastLocation!!.longitude
                )
            )


            val loc : Location = locationResult.lastLocation!!
            val locationEntryDao = LoggerDatabase.factory.getInstance(app).getSessionDao()
            // Accuracy arrives as Float and is widened to Double for the entry, so 12.5f is stored
            // as 12.5.
            locationEntryDao.insertLocation(
                LocationEntry(
                loc.latitude,
                loc.longitude,
                loc.accuracy.toDouble(),
                loc.time
                )
            )


            // Runs after both insert calls, so the callback sees a fix that has already been
            // recorded.
            pcGeofenceManager.onLocationChanged(
                locationResult.lastLocation!!,
                100
            )
        }
    }

    class LocationPendingIntentProvider {
        fun createPendingIntent(context: Context): PendingIntent {
            val intent = Intent(context, PCLocationReceiver::class.java)
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
            // Request code 1 keeps this PendingIntent apart from the geofence receiver's code 0.
            return PendingIntent.getBroadcast(context, 1, intent, flags)
        }
    }
}
