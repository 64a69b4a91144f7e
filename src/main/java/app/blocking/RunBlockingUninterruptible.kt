/*
 * Runs a suspend block to completion on the calling thread even if that thread gets interrupted.
 * The block runs in its own GlobalScope coroutine on the outer event loop, which completes a
 * CompletableDeferred. A loop then repeats a nested runBlocking await, so an InterruptedException
 * only restarts the wait.
 */
package app.blocking

import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.completeWith
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * 无论当前线程是否被中断，都可以运行的扩展。
 * runBlocking{}方法在线程被中断时会抛出InterruptedException，为了避开这个问题，这里做下处理.
 * @param block 要运行的 block闭包。
 */
fun <T> runBlockingUninterruptible(block: suspend CoroutineScope.() -> T): T {
    // 重要：先重置中断标志，避免 runBlocking 抛 InterruptedException
    Thread.interrupted()

    return runBlocking {
        val dispatcher = coroutineContext[ContinuationInterceptor]!!
        val deferred = CompletableDeferred<T>()

        // 用 UNDISPATCHED 启动，尽快执行
        GlobalScope.launch(dispatcher, start = CoroutineStart.UNDISPATCHED) {
            // runCatching stores a failure in the deferred instead of letting it escape the
            // launched coroutine, so the caller sees it when awaiting.
            val result = runCatching { block() }
            deferred.completeWith(result)
        }

        // 使用 while 循环，在中断时“吞掉”异常并继续等待
        while (!deferred.isCompleted) {
            try {
                // 嵌套的 runBlocking 可能被中断抛 InterruptedException
                return@runBlocking runBlocking(dispatcher) { deferred.await() }
            } catch (e: InterruptedException) {
                // 异常被捕获，继续等待
            }
        }

        // Reached once the deferred is already complete at a loop check, such as when block
        // finished without suspending during the UNDISPATCHED start; a stored failure is rethrown
        // here.
        deferred.getCompleted()
    }
}
