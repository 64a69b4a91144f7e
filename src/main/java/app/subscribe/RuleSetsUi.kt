package app.subscribe

/** UI state of the rule sets. */
data class RuleSetsUi(
    val isConnected: Boolean = false,
    val summary: RuleSetSummary? = null,
    val isUpdating: Boolean = false,
) {
    /** True when connected and the summary reports a count of zero. */
    val isEmpty: Boolean get() = isConnected && summary != null && summary.count == 0
}
