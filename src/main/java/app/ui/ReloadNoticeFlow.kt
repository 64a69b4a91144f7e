/*
 * Wraps a string flow so that each collection passes the source's values through a
 * ReloadNoticeEmitter built from the downstream collector and the fixed text.
 */
package app.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ReloadNoticeFlow(
    private val source: Flow<String>,
    private val text: String,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // A new emitter is made per collect call, so two collectors never share one, and each
        // collection starts the source again.
        source.collect(ReloadNoticeEmitter(collector, text))
    }
}
