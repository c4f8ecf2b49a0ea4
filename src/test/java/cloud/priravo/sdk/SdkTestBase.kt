package cloud.priravo.sdk

import android.app.AlarmManager
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import app.action.SdkBootstrap
import app.core.PlayServicesChecker
import app.core.ProcessChecker
import cloud.priravo.sdk.loggerdatabase.LoggerDatabase
import cloud.priravo.sdkv3.PCShared
import cloud.priravo.sdkv3.api.UserAgent
import cloud.priravo.sdkv3.database.DriverFactory
import cloud.priravo.sdkv3.database.SettingsManager
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.ApiServer
import standin.ShadowLocationServices

/**
 * Resets what the SDK keeps per process, starts the API stand-in, and plays the device.
 */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTestBase {
    val app: Application = RuntimeEnvironment.getApplication()
    val api = ApiServer()

    @Before
    fun resetProcess() {
        // Android names the main process after the package when the manifest names none.
        app.applicationInfo.processName = app.packageName
        SdkBootstrap.instance = null
        ProcessChecker.cachedMainProcess = null
        PlayServicesChecker.cachedAvailable = null
        LoggerDatabase.factory.instance = null
        ShadowLocationServices.locationUpdates.clear()
        ShadowLocationServices.geofences.clear()
        PCShared.init(DriverFactory(app), SettingsManager(app.getSharedPreferences("test", 0)), UserAgent(app))
    }

    @After
    fun stopApi() = api.close()

    /** Serves the example's layout and has PCShared load it, as LoadLayoutJob does. */
    fun loadLayout() {
        api.serve("/layout", javaClass.getResource("/example/layout.json")!!.readText())
        assertTrue(PCShared.loadLayout())
    }

    /** Starts the SDK the way an app does, with its API key and these permissions. */
    fun startSdk(vararg permissions: String): SdkBootstrap {
        metaData().putString("proxi_cloud_api_key", "test-key")
        grant(*permissions)
        return SdkBootstrap.getInstance(app)
    }

    fun disableSdk() {
        api.serve("/settings", "{\"enabled\": false}")
        assertTrue(PCShared.getSettings())
    }

    /** Plays the alarm manager: fires the alarm that targets this receiver. */
    fun fireAlarm(receiver: Class<*>) {
        shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .first { shadowOf(it.operation).savedIntent.component!!.className == receiver.name }.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Gives the app a launcher activity, which IN_APP notifications open. */
    fun addLauncher(): ComponentName {
        val launcher = ComponentName(app.packageName, "${app.packageName}.MainActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        return launcher
    }

    /** The rows of one column of a table of the logger database. */
    fun loggedRows(table: String, column: String): List<String> =
        LoggerDatabase.factory.getInstance(app).openHelper.readableDatabase.query("SELECT $column FROM $table ORDER BY id").use { cursor ->
            List(cursor.count) { cursor.moveToPosition(it); cursor.getString(0) }
        }

    fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    /** The app's meta-data, as AppMetadata reads it. */
    fun metaData(): Bundle = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
        .let { it.metaData ?: Bundle().also { bundle -> it.metaData = bundle } }

    fun location(latitude: Double, longitude: Double) = Location(LocationManager.FUSED_PROVIDER).apply {
        this.latitude = latitude
        this.longitude = longitude
        accuracy = 12f
        time = System.currentTimeMillis()
    }

    /** Plays the device: its last known location. */
    fun placeDevice(location: Location) =
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.FUSED_PROVIDER, location)

    /** Work the SDK runs in the background ends within ten seconds. */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("condition not met within 10 s", condition())
    }

    /** Waits until background work has nothing more to do; used before asserting that nothing happened. */
    fun settle() {
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
