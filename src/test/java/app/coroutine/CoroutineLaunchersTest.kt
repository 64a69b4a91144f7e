/*
 * Checks CoroutineLaunchers.startCoroutine with a hand-made completion that records the Result it
 * is resumed with. The first case is a plain context. In the second, the context's dispatcher
 * throws, and the same exception must both escape the call and reach the completion.
 */
package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

/** startCoroutine runs the block into the completion; a dispatcher failure fails the completion and is thrown. */
class CoroutineLaunchersTest {
    /**
     * Its context is what carries the dispatcher under test into startCoroutine.
     */
    private class Completion(override val context: CoroutineContext) : Continuation<Any?> {
        var result: Result<Any?>? = null

        override fun resumeWith(result: Result<Any?>) {
            this.result = result
        }
    }

    /**
     * Takes a receiver and a continuation and returns at once without suspending, so the
     * completion is resumed with "meow!".
     */
    private val block = object : Function2<String, Any?, Any?> {
        override fun invoke(receiver: String, continuation: Any?): Any? = "$receiver!"
    }

    @Test
    fun startsTheBlockOrFailsTheCompletion() {
        val done = Completion(EmptyCoroutineContext)
        CoroutineLaunchers.startCoroutine(block, "meow", done)
        assertEquals(Result.success<Any?>("meow!"), done.result)

        // dispatch always throws. The assertSame below requires that the rethrown exception is the
        // very object the completion received.
        val refusing = object : CoroutineDispatcher() {
            override fun dispatch(context: CoroutineContext, block: Runnable) = throw IllegalStateException("refused")
        }
        val failed = Completion(refusing)
        val thrown = assertThrows(IllegalStateException::class.java) { CoroutineLaunchers.startCoroutine(block, "meow", failed) }
        assertSame(thrown, failed.result!!.exceptionOrNull())
    }
}
