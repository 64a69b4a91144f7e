/*
 * Classifies rule providers by vehicle type and checks whether YAML text declares a
 * `rule-providers` section.
 */
package app.subscribe

import api.RuleProviderInfo
import kotlin.text.RegexOption

object RuleProviderMatcher {

    /**
     * Matches at the start of any line, with an optional leading byte-order mark.
     */
    private val RULE_PROVIDER_PATTERN = Regex("^\ufeff?rule-providers:", RegexOption.MULTILINE)

    fun isHttpRuleProvider(info: RuleProviderInfo): Boolean =
        isHttpSource(info)

    fun matchesRuleProviders(yaml: String): Boolean =
        RULE_PROVIDER_PATTERN.containsMatchIn(yaml)

    private fun isHttpSource(info: RuleProviderInfo): Boolean =
        info.vehicleType.equals("HTTP", ignoreCase = true)
}
