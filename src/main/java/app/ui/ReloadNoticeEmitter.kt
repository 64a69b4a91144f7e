/*
 * Ignores each incoming string and emits the fixed label downstream instead, one label per value.
 */
package app.ui

import kotlinx.coroutines.flow.FlowCollector

class ReloadNoticeEmitter(
    private val collector: FlowCollector<String>,
    private val label: String,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        collector.emit(label)
    }
}
