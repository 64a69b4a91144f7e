/*
 * Reduces rule providers to how many RuleProviderMatcher accepts as HTTP providers, plus the
 * earliest parseable update time among those, in epoch milliseconds.
 */
package app.subscribe

import api.RuleProviderInfo
import java.time.Instant

/**
 * Number of matching rule providers and the oldest update time among them.
 */
data class RuleSetSummary(
    val count: Int,
    val lastUpdated: Long?,
) {
    companion object {
        fun summarize(providers: List<RuleProviderInfo>): RuleSetSummary {
            val matching = providers.filter(RuleProviderMatcher::isHttpRuleProvider)
            // The count still includes providers whose time fails to parse, and with no parseable
            // time the oldest value is null.
            val count = matching.size
            // Unparseable update times are skipped.
            val oldest = matching
                .mapNotNull { runCatching { Instant.parse(it.updatedAt).toEpochMilli() }.getOrNull() }
                .minOrNull()
            return RuleSetSummary(count, oldest)
        }
    }
}
