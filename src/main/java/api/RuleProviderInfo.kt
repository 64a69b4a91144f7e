/*
 * Serializable description of a rule provider; any absent field decodes as an empty string, or
 * zero for ruleCount.
 */
package api

import kotlinx.serialization.Serializable

@Serializable
data class RuleProviderInfo(
    val name: String = "",
    val type: String = "",
    val behavior: String = "",
    val format: String = "",
    val ruleCount: Int = 0,
    val updatedAt: String = "",
    val vehicleType: String = "",
)
