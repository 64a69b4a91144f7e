/*
 * Models a proxy's delay as one of four states. GroupTestProgress starts members as Testing and
 * replaces them through fromMeasurement.
 */
package app.proxy

import api.HistoryEntry

/**
 * Where a proxy stands in a delay measurement: [Untested], [Testing],
 * [Measured] with the round-trip in milliseconds, or [TimedOut].
 */
sealed interface DelayState {
    data object Untested : DelayState

    data object Testing : DelayState

    data class Measured(val ms: Int) : DelayState

    data object TimedOut : DelayState

    companion object {
        /**
         * The state a just-completed result lands in. A non-positive value reads
         * as timed out rather than as a zero-millisecond measurement.
         */
        fun fromMeasurement(ms: Int): DelayState = if (ms > 0) Measured(ms) else TimedOut

        /**
         * The state a member's recorded history implies: taken from its last
         * entry, or [Untested] when the history is empty.
         */
        fun fromHistory(history: List<HistoryEntry>): DelayState =
            history.lastOrNull()?.let { fromMeasurement(it.delay) } ?: Untested
    }
}
