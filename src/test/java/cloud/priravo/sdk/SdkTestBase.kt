package cloud.priravo.sdk

import android.app.Application
import androidx.core.app.JobIntentService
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
import standin.ApiServer
import standin.ShadowLocationServices

/**
 * Resets what the SDK keeps per process and starts the API stand-in.
 */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTestBase {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server. Constructing
     * the server writes its address to the system property.
     */
    val app: Application = RuntimeEnvironment.getApplication()
    val api = ApiServer()

    @Before
    fun resetProcess() {
        // Android names the main process after the package when the manifest names none.
        app.applicationInfo.processName = app.packageName
        // These statics outlive a test in the same JVM. If they stayed set, the next test would
        // reuse the previous bootstrap, process answer, Play services answer, database and
        // registrations.
        SdkBootstrap.instance = null
        ProcessChecker.cachedMainProcess = null
        PlayServicesChecker.cachedAvailable = null
        LoggerDatabase.factory.instance = null
        ShadowLocationServices.locationUpdates.clear()
        ShadowLocationServices.geofences.clear()
        // Each test is a new device, but JobIntentService keeps the first one's JobScheduler in a static map.
        (JobIntentService::class.java.getDeclaredField("sClassWorkEnqueuer").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // This runs after the field initializers, so the API address is already in the system
        // property.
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
        // The key and the permissions must be in place before getInstance, which reads them when
        // it starts.
        metaData().putString("proxi_cloud_api_key", "test-key")
        grant(*permissions)
        return SdkBootstrap.getInstance(app)
    }

    fun disableSdk() {
        api.serve("/settings", "{\"enabled\": false}")
        assertTrue(PCShared.getSettings())
    }
}
