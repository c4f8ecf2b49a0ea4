package cloud.priravo.sdk.wifi.jobs

import android.content.Intent
import app.di.SdkComponentImpl
import base.BaseJobIntentService
import kotlinx.coroutines.runBlocking

/**
 * Scans Wi-Fi in the background; runBlocking keeps the job alive until the results are sent.
 */
class ScanWifiJob : BaseJobIntentService() {

    override fun onHandleWork(intent: Intent) = runBlocking {
        SdkComponentImpl(application).foregroundWifiProvider.get().scanAndSend()
    }
}
