package app.blocking

import kotlin.concurrent.thread
import kotlinx.coroutines.delay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** The block finishes although the calling thread is interrupted before and during the wait; its failure reaches the caller. */
class RunBlockingUninterruptibleTest {
    @Test
    fun finishesThroughInterrupts() {
        var result: Int? = null
        val caller = thread {
            Thread.currentThread().interrupt()
            result = runBlockingUninterruptible { delay(400); 7 }
        }
        Thread.sleep(150)
        caller.interrupt()
        caller.join(5_000)
        assertEquals(7, result)
        assertThrows(IllegalStateException::class.java) { runBlockingUninterruptible { delay(1); error("x") } }
    }
}
