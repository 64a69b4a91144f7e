/*
 * Failures of a call to the engine's controller: the engine can't be reached, or it answered with
 * an HTTP status other than success. Both are IOExceptions, so probe code that handles I/O
 * failures handles these too.
 */
package api

import java.io.IOException

open class EngineException(message: String?, cause: Throwable? = null) : IOException(message, cause) {

    /** No answer at all: the engine is not running or the connection broke. */
    class EngineUnreachableException(cause: Throwable?) :
        EngineException("engine unreachable: ${cause?.message}", cause)

    /** The engine answered with status [code]; [message] holds its error text. */
    class HttpStatusException(val code: Int, message: String?) : EngineException("HTTP $code: $message")
}
