/*
 * Holds tx and rx counts for one period, plus their sum.
 */
package app.repo

/** Aggregated tx/rx traffic totals for a period. */
data class TrafficTotals(val tx: Long, val rx: Long) {
    val total: Long get() = tx + rx

    companion object {
        val zero = TrafficTotals(0, 0)
    }
}
