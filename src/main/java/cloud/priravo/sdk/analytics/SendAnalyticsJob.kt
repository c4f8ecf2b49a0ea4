/*
 * Queued background work whose single step is PCShared.syncWithApi; enqueue hands it to
 * JobIntentService under one fixed id per class.
 */
package cloud.priravo.sdk.analytics

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import base.BaseJobIntentService
import cloud.priravo.sdkv3.PCShared
import kotlinx.coroutines.runBlocking

class SendAnalyticsJob : BaseJobIntentService() {

    /**
     * runBlocking holds the worker thread until the sync returns, so the job ends only after it.
     */
    override fun onHandleWork(intent: Intent) = runBlocking<Unit> {
        PCShared.syncWithApi()
    }

    companion object {
        fun enqueue(context: Context) {
            // The job id is derived from the fully qualified class name
            JobIntentService.enqueueWork(
                context, SendAnalyticsJob::class.java,
                SendAnalyticsJob::class.qualifiedName.hashCode(),
                Intent(context, SendAnalyticsJob::class.java)
            )
        }
    }
}
