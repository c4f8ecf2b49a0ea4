/*
 * Queued background work that calls PCShared.loadLayout, then PCShared.getSettings, then has
 * SdkBootstrap schedule receivers, in that order; enqueue hands it to JobIntentService.
 */
package cloud.priravo.sdk.analytics

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import base.BaseJobIntentService
import app.action.SdkBootstrap
import cloud.priravo.sdkv3.PCShared
import kotlinx.coroutines.runBlocking

class LoadLayoutJob : BaseJobIntentService() {

    /**
     * runBlocking holds the worker thread until all three calls return, so the work ends only
     * after receivers are scheduled.
     */
    override fun onHandleWork(intent: Intent) = runBlocking<Unit> {
        PCShared.loadLayout()
        PCShared.getSettings()
        SdkBootstrap.getInstance(application).scheduleReceivers()
    }

    companion object {
        /**
         * Every call passes the same id, since JobIntentService expects one id for all work of a
         * given class.
         */
        fun enqueue(context: Context) {
            // The job id is derived from the fully qualified class name
            JobIntentService.enqueueWork(
                context, LoadLayoutJob::class.java,
                LoadLayoutJob::class.qualifiedName.hashCode(),
                Intent(context, LoadLayoutJob::class.java)
            )
        }
    }
}
