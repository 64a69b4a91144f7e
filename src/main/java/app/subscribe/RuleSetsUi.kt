package app.subscribe

/** UI state of the rule sets. */
data class RuleSetsUi(
    val connected: Boolean = false,
    val summary: RuleSetSummary? = null,
    val updating: Boolean = false,
) {
    /** True when connected and the summary reports a count of zero. */
    val isReady: Boolean get() = connected && summary != null && summary.enabledCount == 0
}
