/* Stands in for the Compose runtime's composition tracing calls (ComposerKt) under a minified name. */
package z2

import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

object d0_2 {
    @JvmStatic fun m(): Boolean = isTraceInProgress()
    @JvmStatic fun q(key: Int, dirty1: Int, dirty2: Int, info: String) = traceEventStart(key, dirty1, dirty2, info)
    @JvmStatic fun p() = traceEventEnd()
}
