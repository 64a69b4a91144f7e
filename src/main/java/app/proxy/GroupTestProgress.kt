/*
 * Tracks one group's test, with each member starting as Testing and moving to a final state as
 * results arrive.
 */
package app.proxy

import api.MemberDelay

/**
 * A group test in flight: one [DelayState] per member plus a completion
 * count.
 */
data class GroupTestProgress(
    val delays: Map<String, DelayState>,
) {
    val size: Int get() = delays.size

    val progress: Float
        get() =
            if (size == 0) {
                0f
            } else {
                // For example, 4 members with 1 no longer Testing gives 1 / 4 = 0.25.
                countFinished().toFloat() / size
            }

    fun countFinished(): Int = delays.values.count { it != DelayState.Testing }

    /**
     * A result for an unknown name, or for a member that already has a result, leaves this
     * unchanged.
     */
    fun withResult(result: MemberDelay): GroupTestProgress =
        if (delays[result.name] != DelayState.Testing) {
            this
        } else {
            copy(delays = delays + (result.name to DelayState.fromMeasurement(result.delayMs)))
        }

    companion object {
        fun fromMembers(members: List<String>): GroupTestProgress =
            GroupTestProgress(
                delays = members.associateWithTo(LinkedHashMap()) { DelayState.Testing },
            )
    }
}
