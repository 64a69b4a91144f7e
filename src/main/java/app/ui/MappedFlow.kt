/*
 * A Flow that emits its label once for every Unit the upstream emits, by collecting through
 * MappedEmitter.
 */
package app.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MappedFlow(
    private val upstream: Flow<Unit>,
    private val label: String,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(MappedEmitter(collector, label))
    }
}
