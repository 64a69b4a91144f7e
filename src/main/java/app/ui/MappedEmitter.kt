/*
 * Replaces each Unit value with the fixed label and passes it downstream.
 */
package app.ui

import kotlinx.coroutines.flow.FlowCollector

class MappedEmitter(
    private val collector: FlowCollector<String>,
    private val label: String,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        collector.emit(label)
    }
}
