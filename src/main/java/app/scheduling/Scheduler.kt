/*
 * Runs the app's periodic housekeeping in the main process: once at start and then once a day, the
 * daily traffic rows older than the kept window are pruned. A second start replaces the first
 * loop.
 */
package app.scheduling

import android.content.Context
import app.logging.Logger
import app.repo.TrafficHistoryRepository
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object Scheduler {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var job: Job? = null

    fun start(context: Context) {
        job?.cancel()
        job = scope.launch {
            val history = TrafficHistoryRepository()
            while (true) {
                try {
                    history.prune()
                } catch (e: Exception) {
                    Logger.error(e, "traffic history prune failed")
                }
                delay(TimeUnit.DAYS.toMillis(1))
            }
        }
    }
}
