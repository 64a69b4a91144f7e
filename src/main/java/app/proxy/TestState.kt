/*
 * Models a connectivity test run in four states: Done carries a ProbeResult, and Failed carries a
 * TestFailure with an optional message.
 */
package app.proxy

/**
 * The state of a connectivity-test run as the UI sees it.
 */
sealed interface TestState {
    data object Idle : TestState

    data object Running : TestState

    data class Done(val result: ProbeResult) : TestState

    /**
     * A run that came up without a result. [reason] is the typed failure;
     * [detail] is an optional message.
     */
    data class Failed(
        val reason: TestFailure,
        val detail: String? = null,
    ) : TestState
}
