package app.work

/** Stops the work a token stands for, giving the reason (a JobParameters STOP_REASON_* value). */
fun interface RunnableLauncher {
    fun stop(token: WorkSpecId, reason: Int)
}
