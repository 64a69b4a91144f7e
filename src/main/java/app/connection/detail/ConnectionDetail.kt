/*
 * Helpers for a connection's detail view: they find the rule a connection matched, pick DNS
 * answers for its host and work out its remote IP. remoteIpOf is the entry point. It prefers the
 * connection's own destination IP. Otherwise it follows the final proxy name through the profile
 * with resolveTarget, and only for a direct route does it ask the resolver and join the matching
 * entry's addresses.
 */
package app.connection.detail

import api.Connection
import api.DnsResult
import api.EngineException
import api.ProxyGroup
import api.Rule

internal fun matchedRuleIndex(
    rules: List<Rule>,
    connection: Connection,
): Int? {
    val targetProxyName = connection.chains.lastOrNull() ?: return null
    // A rule counts only when its type, payload and proxy all equal the connection's, and
    // indexOfFirst's -1 becomes null.
    return rules
        .indexOfFirst { rule ->
            rule.type == connection.rule &&
                rule.payload == connection.rulePayload &&
                rule.proxy == targetProxyName
        }
        .takeIf { it >= 0 }
}

internal fun joinedEntriesForHost(
    entries: List<DnsResult>,
    host: String,
): String? {
    val queryTokens = host.trimEnd('.')
    return entries.firstOrNull { entry ->
        val entryTokens = entry.name.trimEnd('.')
        entryTokens.equals(queryTokens, ignoreCase = true) && entry.ips.isNotEmpty()
    }?.let { entry -> entry.ips.joinToString() }
}

/** Follows each group's current selection, at most 16 steps, to a type or an alias target. */
internal fun resolveTarget(profile: ProxyGroup, name: String): String? {
    var current = name
    // The 16-step cap ends cycles: with A.now = B and B.now = A, the walk returns null instead of
    // looping.
    repeat(16) {
        val group = profile.proxies[current]
        if (group == null) {
            return profile.aliases[current]?.target
        }
        val next = group.now
        // An empty selection ends the walk at that group's type, so A.now = B with B.now = "" and
        // B's type "Direct" gives "Direct".
        if (next.isEmpty()) return group.type
        current = next
    }
    return null
}

internal suspend fun remoteIpOf(
    connection: Connection,
    lookup: suspend () -> ProxyGroup,
    resolver: suspend (String) -> List<DnsResult>,
): ResolveResult? {
    val metadata = connection.metadata

    if (metadata.destinationIP.isNotEmpty()) {
        return ResolveResult.Known(metadata.destinationIP)
    }

    val host = metadata.host
    if (host.isEmpty()) return null

    val finalProxyName = connection.chains.lastOrNull() ?: return null
    // An EngineException from lookup or resolver yields null rather than propagating.
    return try {
        val profile = lookup()
        when (resolveTarget(profile, finalProxyName)) {
            null -> null
            "Reject", "RejectDrop" -> null
            "Direct" -> {
                val ip = resolver(host)
                    .let { entries -> joinedEntriesForHost(entries, host) } ?: return null
                ResolveResult.Known(ip, fromDnsCache = true)
            }
            else -> ResolveResult.ResolvedByProxy
        }
    } catch (e: EngineException) {
        null
    }
}
