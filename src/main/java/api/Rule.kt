/*
 * Serializable rule of type, payload and proxy; absent fields decode as empty strings.
 */
package api

import kotlinx.serialization.Serializable

@Serializable
data class Rule(
    val type: String = "",
    val payload: String = "",
    val proxy: String = "",
)
