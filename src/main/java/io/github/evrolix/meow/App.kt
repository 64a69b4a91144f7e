/*
 * Sets up process-wide services when the application starts. Logging and AppContext are set up in
 * every process, and the rest is limited to the app's main process. That rest is the dependency
 * graph, a background database read, the scheduler and the enqueued subscription update work.
 */
package io.github.evrolix.meow

import android.app.ActivityManager
import android.app.Application
import android.os.Build
import androidx.core.content.getSystemService
import app.core.AppContext
import app.core.AppGraph
import app.logging.Logger
import app.scheduling.Scheduler
import io.github.evrolix.meow.database.PrivateDatabase
import io.github.evrolix.meow.subscription.SubscriptionUpdateWorker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // The logger is planted first so that failures in the later steps can be logged.
        Logger.plant(Logger.DebugTree())
        AppContext.init(this)
        // The rest of the setup only runs in the main process.
        if (!isMainProcess()) return

        // AppGraph gets the context before the database warm-up, Scheduler and worker steps below.
        AppGraph.attachContext(this)

        // Warm up the database off the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                PrivateDatabase.profileDao().getAll()
            } catch (e: Exception) {
                Logger.error(e, "database warm-up failed")
            }
        }
        Scheduler.start(this)
        SubscriptionUpdateWorker.enqueue(this)
    }

    @Suppress("DEPRECATION")
    private fun currentProcessName(): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return getProcessName()
        // Before API 28, look the current process up by its pid.
        val pid = android.os.Process.myPid()
        val am = getSystemService<ActivityManager>() ?: return null
        // Returns null when no running process matches the pid, and isMainProcess then treats the
        // process as the main one.
        return am.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
    }

    private fun isMainProcess(): Boolean {
        // An unknown name counts as the main process, so setup still runs rather than being
        // skipped.
        val processName = currentProcessName() ?: return true
        return processName == packageName
    }
}
