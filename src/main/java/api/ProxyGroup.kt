/*
 * The engine's view of every proxy and group, keyed by name. A group's now names its current
 * member; a plain proxy has an empty now and no members. Aliases point a name at another one.
 */
package api

import kotlinx.serialization.Serializable

@Serializable
data class ProxyGroup(
    val proxies: Map<String, ProxyEntry> = emptyMap(),
    val aliases: Map<String, ProxyAlias> = emptyMap(),
)

@Serializable
data class ProxyEntry(
    val name: String = "",
    val type: String = "",
    val now: String = "",
    val all: List<String> = emptyList(),
    val udp: Boolean = false,
    val testUrl: String? = null,
    val history: List<HistoryEntry> = emptyList(),
)

@Serializable
data class ProxyAlias(val target: String? = null)

/** One recorded delay measurement; a delay of 0 means it failed. */
@Serializable
data class HistoryEntry(val time: String = "", val delay: Int = 0)

/** One member's result in a group delay test. */
data class MemberDelay(val name: String, val delayMs: Int)
