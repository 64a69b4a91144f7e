/*
 * Arms a per-token timeout that stops the token's work through the launcher after timeoutMillis,
 * 90 minutes by default, and lets cancel disarm it by handing the stored runnable back.
 */
package app.scheduling

import android.app.job.JobParameters
import app.work.RunnableLauncher
import app.work.WorkSpecId
import java.util.concurrent.TimeUnit
import app.runnable.RunnableScheduler

class TokenScheduler @JvmOverloads constructor(
    private val runnableScheduler: RunnableScheduler,
    private val launcher: RunnableLauncher,
    private val timeoutMillis: Long = TimeUnit.MINUTES.toMillis(90),
) {
    private val lock = Any()
    private val pendingRunnables = mutableMapOf<WorkSpecId, Runnable>()

    fun cancel(token: WorkSpecId) {
        val runnable = synchronized(lock) { pendingRunnables.remove(token) }
        runnable?.let(runnableScheduler::cancel)
    }

    fun schedule(token: WorkSpecId) {
        val runnable = Runnable { launcher.stop(token, JobParameters.STOP_REASON_TIMEOUT) }
        // Replaces any earlier runnable for the same token, which is cancelled so that only the
        // latest one can fire.
        val earlier = synchronized(lock) { pendingRunnables.put(token, runnable) }
        earlier?.let(runnableScheduler::cancel)
        runnableScheduler.schedule(timeoutMillis, runnable)
    }
}
