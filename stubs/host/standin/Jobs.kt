/*
 * Stand-in for the part of Android that runs enqueued JobIntentService work, which Robolectric's
 * JobScheduler keeps but never runs: as on a device, the service is created, onHandleWork runs on
 * a worker thread while the main looper keeps running, then the service is destroyed.
 */
package standin

import android.app.job.JobScheduler
import android.content.Intent
import android.os.Looper
import androidx.core.app.JobIntentService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.InvocationTargetException
import kotlin.concurrent.thread

object Jobs {
    fun run(service: Class<out JobIntentService>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), service)) {
        val controller = Robolectric.buildService(service, intent).create()
        val onHandleWork = JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
        onHandleWork.isAccessible = true
        var failure: Throwable? = null
        val worker = thread {
            try {
                onHandleWork.invoke(controller.get(), intent)
            } catch (e: InvocationTargetException) {
                failure = e.targetException
            }
        }
        while (worker.isAlive) {
            shadowOf(Looper.getMainLooper()).idle()
            worker.join(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
        controller.destroy()
        failure?.let { throw it }
    }

    /** The services of the jobs enqueued so far, taken off the queue. */
    fun takeEnqueued(): List<Class<out JobIntentService>> {
        val scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler::class.java)!!
        // Every pending job is taken at once, whatever its constraints. A device's JobScheduler
        // would wait for them.
        return scheduler.allPendingJobs.map { job ->
            scheduler.cancel(job.id)
            @Suppress("UNCHECKED_CAST")
            Class.forName(job.service.className) as Class<out JobIntentService>
        }
    }

    /** Runs each job enqueued so far and returns their services. */
    fun runEnqueued() = takeEnqueued().onEach { run(it) }
}
