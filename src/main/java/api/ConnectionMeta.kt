/*
 * Describes one connection's metadata; every field has a default, so keys absent from decoded JSON
 * become empty strings or a null uid.
 */
package api

import kotlinx.serialization.Serializable

@Serializable
data class ConnectionMeta(
    val network: String = "",
    val type: String = "",
    val sourceIP: String = "",
    val destinationIP: String = "",
    val sourcePort: String = "",
    val destinationPort: String = "",
    val host: String = "",
    val sniffHost: String = "",
    val dnsMode: String = "",
    val process: String = "",
    val uid: Int? = null,
)
