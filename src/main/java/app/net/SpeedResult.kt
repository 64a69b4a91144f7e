package app.net

/** A throughput probe's answer: [bytes] moved in [ms] milliseconds. */
data class SpeedResult(val bytes: Long, val ms: Long)
