package app.runnable

import android.os.Handler
import android.os.Looper

/** Runs a task after a delay, unless it is cancelled first. */
interface RunnableScheduler {
    fun schedule(delayInMillis: Long, runnable: Runnable)

    fun cancel(runnable: Runnable)
}

/** A [RunnableScheduler] on a [Handler], by default the main thread's. */
class HandlerRunnableScheduler(private val handler: Handler = Handler(Looper.getMainLooper())) : RunnableScheduler {
    override fun schedule(delayInMillis: Long, runnable: Runnable) {
        handler.postDelayed(runnable, delayInMillis)
    }

    override fun cancel(runnable: Runnable) = handler.removeCallbacks(runnable)
}
