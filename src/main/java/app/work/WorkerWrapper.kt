/*
 * Turns a Guava ListenableFuture into a suspending call for worker code. A future that has already
 * finished is read at once through getUninterruptibly. Otherwise the coroutine suspends behind a
 * completion listener, and cancelling the coroutine cancels the future. Failures reach the caller
 * as their underlying cause, not wrapped in an ExecutionException.
 */
package app.work

import app.workcore.DirectExecutor
import app.workcore.WorkLogger
import androidx.work.ListenableWorker
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import kotlinx.coroutines.suspendCancellableCoroutine

private val TAG: String = WorkLogger.tagWithPrefix("WorkerWrapper")

/**
 * Awaits this future: a finished future is read directly, otherwise the coroutine
 * suspends until it completes. Cancelling the coroutine cancels the future and, for a
 * [WorkerStoppedException], hands its reason to [worker].
 */
suspend fun <T> ListenableFuture<T>.awaitForWorker(worker: ListenableWorker): T {
    try {
        // Reading a finished future cannot block, so no suspension is set up.
        if (isDone) {
            return getUninterruptibly(this)
        }
    } catch (e: ExecutionException) {
        throw requireCause(e)
    }
    return suspendCancellableCoroutine { continuation ->
        addListener(FutureToContinuation(this, continuation), DirectExecutor.INSTANCE)
        continuation.invokeOnCancellation { cause ->
            if (cause is WorkerStoppedException) {
                worker.stop(cause.reason)
            }
            // False lets a task that is already running finish rather than interrupting its
            // thread.
            cancel(false)
        }
    }
}

/** Reads [future], retrying through interrupts and restoring the interrupt flag afterwards. */
@Throws(ExecutionException::class)
private fun <V> getUninterruptibly(future: Future<V>): V {
    var interrupted = false
    while (true) {
        val value =
            try {
                future.get()
            } catch (e: InterruptedException) {
                // An interrupt is remembered and the read is retried; the flag is set again before
                // returning or throwing.
                interrupted = true
                continue
            } catch (e: Throwable) {
                if (interrupted) {
                    Thread.currentThread().interrupt()
                }
                throw e
            }
        if (interrupted) {
            Thread.currentThread().interrupt()
        }
        return value
    }
}

private fun requireCause(e: ExecutionException): Throwable = e.cause!!
