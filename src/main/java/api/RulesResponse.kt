/*
 * Serializable wrapper for a rules list; a missing rules field decodes as empty.
 */
package api

import kotlinx.serialization.Serializable

@Serializable
data class RulesResponse(val rules: List<Rule> = emptyList())
