package cloud.priravo.sdk

import android.app.AlarmManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import cloud.priravo.sdk.loggerdatabase.LoggerDatabase
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/*
 * The host's part that the tests and the example play: Android, the app and the device.
 */

private val app get() = RuntimeEnvironment.getApplication()

fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

/** The app's meta-data, as AppMetadata reads it. */
fun metaData(): Bundle = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
    .let { it.metaData ?: Bundle().also { bundle -> it.metaData = bundle } }

/** Gives the app a launcher activity, which IN_APP notifications open. */
fun addLauncher(): ComponentName {
    val launcher = ComponentName(app.packageName, "${app.packageName}.MainActivity")
    shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
    shadowOf(app.packageManager).addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    return launcher
}

fun location(latitude: Double, longitude: Double) = Location(LocationManager.FUSED_PROVIDER).apply {
    this.latitude = latitude
    this.longitude = longitude
    accuracy = 12f
    time = System.currentTimeMillis()
}

/** Plays the device: its last known location. */
fun placeDevice(location: Location) =
    shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.FUSED_PROVIDER, location)

/** Plays the alarm manager: fires the alarm that targets this receiver. */
fun fireAlarm(receiver: Class<*>) {
    shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        .first { shadowOf(it.operation).savedIntent.component!!.className == receiver.name }.operation!!.send()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The rows of one column of a table of the logger database. */
fun loggedRows(table: String, column: String): List<String> =
    LoggerDatabase.factory.getInstance(app).openHelper.readableDatabase.query("SELECT $column FROM $table ORDER BY id").use { cursor ->
        List(cursor.count) { cursor.moveToPosition(it); cursor.getString(0) }
    }

/** Work the SDK runs in the background ends within ten seconds (counted in sleeps: Robolectric's clock is its own). */
fun waitUntil(condition: () -> Boolean) {
    repeat(1000) {
        if (condition()) return
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    assertTrue("condition not met within 10 s", condition())
}

/** Lets background work run out; used before asserting that nothing happened. */
fun settle() {
    repeat(20) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
