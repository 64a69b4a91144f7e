/*
 * Forwards async trace sections, counters and the tracing-enabled check to android.os.Trace, which
 * needs API 29.
 */
package app.trace

import android.os.Build
import android.os.Trace
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.Q)
object TraceHelper {
    /**
     * A section is closed by endAsyncSection with the same method name and cookie.
     */
    fun beginAsyncSection(
        methodName: String,
        cookie: Int
    ) {
        Trace.beginAsyncSection(methodName, cookie)
    }

    fun endAsyncSection(
        methodName: String,
        cookie: Int
    ) {
        Trace.endAsyncSection(methodName, cookie)
    }

    fun isEnabled(): Boolean {
        return Trace.isEnabled()
    }

    fun setCounter(
        counterName: String,
        value: Int
    ) {
        Trace.setCounter(counterName, value.toLong())
    }
}
