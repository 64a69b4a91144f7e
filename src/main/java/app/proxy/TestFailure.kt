/*
 * Sorts a speed test that ended without a number into three kinds of failure. fromException checks
 * the exception's class together with its code, so a ProbeException carrying any other code falls
 * through to Failed.
 */
package app.proxy

import api.EngineException
import app.net.ProbeException
import java.io.IOException

/** Why a proxy's speed test came up without a number. */
enum class TestFailure {
    TimedOut,
    UdpUnsupported,
    Failed,
    /**
     * The semicolon ends the entry list so the companion object can follow.
     */
    ;

    companion object {
        /**
         * Map an [IOException] the engine threw to the matching [TestFailure]. A
         * [ProbeException] with `code == "timeout"` or an
         * [EngineException.HttpStatusException] with code 504 is [TimedOut]; a
         * [ProbeException] with `code == "udp-unsupported"` is [UdpUnsupported].
         * Any other I/O failure is [Failed].
         */
        fun fromException(error: IOException): TestFailure =
            when {
                error is ProbeException && error.code == "timeout" -> TimedOut
                error is ProbeException && error.code == "udp-unsupported" ->
                    UdpUnsupported
                // A 504 status counts as a timeout, and every other HTTP status counts as Failed.
                error is EngineException.HttpStatusException && error.code == 504 -> TimedOut
                else -> Failed
            }
    }
}
