/* Stands in for the Compose runtime's composition tracing calls (ComposerKt) under a readable name. */
package app.composer

object ComposeTracing {
    fun isTraceInProgress(): Boolean = z2.d0_2.m()
    fun traceEventStart(key: Int, dirty1: Int, dirty2: Int, info: String) = z2.d0_2.q(key, dirty1, dirty2, info)
    fun traceEventEnd() = z2.d0_2.p()
}
