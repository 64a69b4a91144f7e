/*
 * Stand-in for the native proxy engine's config loader (behind MeowCore): reads a profile's YAML
 * with snakeyaml into the parts this stand-in serves: mixed-port, mode, proxies, proxy groups,
 * rules (the engine's rule types, AND/OR/NOT read into their parts) and rule providers. Unknown
 * keys are ignored; what is used is checked.
 */
package io.github.evrolix.meow.core

import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.constructor.SafeConstructor

internal class EngineConfig(
    val mixedPort: Int,
    val mode: String,
    val proxies: Map<String, Node>,
    val groups: Map<String, Group>,
    val rules: List<RuleLine>,
    val providers: Map<String, Provider>,
) {
    class Node(val name: String, val type: String, val server: String, val port: Int, val udp: Boolean)

    class Group(val name: String, val type: String, val members: List<String>, val url: String)

    class RuleLine(
        val type: String, val payload: String, val target: String, val noResolve: Boolean,
        val parts: List<RuleLine> = emptyList(),
    )

    class Provider(
        val name: String, val vehicle: String, val behavior: String, val format: String,
        val url: String, val path: String,
    )

    companion object {
        /** Config keys for rule types and the names the controller reports them by. */
        val RULE_TYPES = mapOf(
            "DOMAIN" to "Domain", "DOMAIN-SUFFIX" to "DomainSuffix", "DOMAIN-KEYWORD" to "DomainKeyword",
            "IP-CIDR" to "IPCIDR", "IP-CIDR6" to "IPCIDR6", "RULE-SET" to "RuleSet", "MATCH" to "Match",
            "DOMAIN-REGEX" to "DomainRegex", "DOMAIN-WILDCARD" to "DomainWildcard", "GEOSITE" to "GeoSite",
            "GEOIP" to "GeoIP", "SRC-GEOIP" to "SrcGeoIP", "IP-ASN" to "IPASN", "SRC-IP-ASN" to "SrcIPASN",
            "SRC-IP-CIDR" to "SrcIPCIDR", "IP-SUFFIX" to "IPSuffix", "SRC-IP-SUFFIX" to "SrcIPSuffix",
            "DST-PORT" to "DstPort", "SRC-PORT" to "SrcPort", "IN-PORT" to "InPort", "IN-TYPE" to "InType",
            "IN-USER" to "InUser", "IN-NAME" to "InName", "PROCESS-NAME" to "ProcessName",
            "PROCESS-PATH" to "ProcessPath", "PROCESS-NAME-REGEX" to "ProcessNameRegex",
            "PROCESS-PATH-REGEX" to "ProcessPathRegex", "UID" to "Uid", "NETWORK" to "Network", "DSCP" to "DSCP",
            "AND" to "AND", "OR" to "OR", "NOT" to "NOT",
        )
        private val GROUP_TYPES = mapOf(
            "select" to "Selector", "url-test" to "URLTest", "fallback" to "Fallback",
            "load-balance" to "LoadBalance", "relay" to "Relay",
        )
        private val NODE_TYPES = mapOf(
            "ss" to "Shadowsocks", "ssr" to "ShadowsocksR", "vmess" to "Vmess", "vless" to "Vless",
            "trojan" to "Trojan", "http" to "Http", "socks5" to "Socks5", "hysteria2" to "Hysteria2",
            "tuic" to "Tuic", "wireguard" to "WireGuard", "direct" to "Direct", "reject" to "Reject",
        )

        /** Parses [yaml]; throws IllegalArgumentException with the reason when it is unusable. */
        fun parse(yaml: String): EngineConfig {
            val root = try {
                Yaml(SafeConstructor(LoaderOptions())).load<Any?>(yaml)
            } catch (e: Exception) {
                throw IllegalArgumentException("YAML: ${e.message?.lineSequence()?.firstOrNull()}", e)
            } as? Map<*, *> ?: throw IllegalArgumentException("config is not a YAML mapping")

            val nodes = LinkedHashMap<String, Node>()
            list(root, "proxies").forEachIndexed { i, item ->
                val m = item as? Map<*, *> ?: throw IllegalArgumentException("proxies[$i] is not a mapping")
                val name = str(m, "name") ?: throw IllegalArgumentException("proxies[$i] has no name")
                val type = str(m, "type") ?: throw IllegalArgumentException("proxy $name has no type")
                val server = str(m, "server") ?: throw IllegalArgumentException("proxy $name has no server")
                val port = str(m, "port")?.toIntOrNull()?.takeIf { it in 1..65535 }
                    ?: throw IllegalArgumentException("proxy $name has no valid port")
                nodes[name] = Node(name, NODE_TYPES[type.lowercase()] ?: type, server, port, m["udp"] == true)
            }
            val groups = LinkedHashMap<String, Group>()
            list(root, "proxy-groups").forEachIndexed { i, item ->
                val m = item as? Map<*, *> ?: throw IllegalArgumentException("proxy-groups[$i] is not a mapping")
                val name = str(m, "name") ?: throw IllegalArgumentException("proxy-groups[$i] has no name")
                val type = str(m, "type") ?: throw IllegalArgumentException("group $name has no type")
                val members = (m["proxies"] as? List<*>).orEmpty().map { it.toString() }
                groups[name] = Group(name, GROUP_TYPES[type.lowercase()] ?: type, members, str(m, "url") ?: "")
            }
            val known = nodes.keys + groups.keys + setOf("DIRECT", "REJECT")
            for (g in groups.values) {
                if (g.members.isEmpty()) throw IllegalArgumentException("group ${g.name} has no proxies")
                g.members.firstOrNull { it !in known }?.let { throw IllegalArgumentException("group ${g.name}: unknown proxy $it") }
            }
            val providers = LinkedHashMap<String, Provider>()
            (root["rule-providers"] as? Map<*, *>).orEmpty().forEach { (k, v) ->
                val m = v as? Map<*, *> ?: throw IllegalArgumentException("rule provider $k is not a mapping")
                val vehicle = str(m, "type") ?: "http"
                providers[k.toString()] = Provider(
                    k.toString(), if (vehicle.equals("http", true)) "HTTP" else "File",
                    str(m, "behavior") ?: "classical", str(m, "format") ?: "yaml",
                    str(m, "url") ?: "", str(m, "path") ?: "",
                )
            }
            val rules = list(root, "rules").map { item ->
                val line = rule(item.toString(), true)
                if (line.target !in known) throw IllegalArgumentException("rule $item: unknown proxy ${line.target}")
                if (line.type == "RuleSet" && line.payload !in providers) {
                    throw IllegalArgumentException("rule $item: unknown rule provider ${line.payload}")
                }
                line
            }
            val mode = (str(root, "mode") ?: "rule").lowercase()
            if (mode !in setOf("rule", "global", "direct")) throw IllegalArgumentException("unknown mode: $mode")
            val port = (str(root, "mixed-port") ?: str(root, "port") ?: "7890").toIntOrNull()
                ?.takeIf { it in 0..65535 } ?: throw IllegalArgumentException("mixed-port is not a port")
            return EngineConfig(port, mode, nodes, groups, rules, providers)
        }

        /**
         * Reads "TYPE,payload,target[,no-resolve]"; without the target inside a logic rule and in a
         * classical rule set. AND/OR/NOT take "((TYPE,payload),...)" and keep those as [RuleLine.parts].
         */
        fun rule(text: String, withTarget: Boolean): RuleLine {
            val type = RULE_TYPES[text.substringBefore(',').trim().uppercase()]
                ?: throw IllegalArgumentException("unsupported rule: $text")
            val logic = type in setOf("AND", "OR", "NOT")
            val p = (if (logic) topLevel(text) else text.split(',')).map { it.trim() }
            if (type == "Match") return RuleLine("Match", "", p.getOrNull(1) ?: "", false)
            val at = if (withTarget) 3 else 2
            if (p.size < at) throw IllegalArgumentException("rule needs a ${if (withTarget) "target" else "payload"}: $text")
            val parts = if (!logic) emptyList() else if (p[1].startsWith("(") && p[1].endsWith(")")) {
                topLevel(p[1].drop(1).dropLast(1)).map { rule(it.trim().removeSurrounding("(", ")"), false) }
            } else throw IllegalArgumentException("rule $text: ${p[0]} takes ((rule),...)")
            val valid = when (type) {
                "DomainRegex" -> runCatching { Regex(p[1]) }.isSuccess
                "DstPort", "SrcPort", "InPort" -> ports(p[1]) != null
                "IPASN", "SrcIPASN" -> p[1].toLongOrNull() != null
                "NOT" -> parts.size == 1
                else -> true
            }
            if (!valid) throw IllegalArgumentException("rule $text: invalid payload ${p[1]}")
            return RuleLine(type, p[1], if (withTarget) p[2] else "", p.drop(at).any { it.equals("no-resolve", true) }, parts)
        }

        /** Port ranges "80/443/1000-2000"; null when one is not a port or range. */
        fun ports(payload: String): List<IntRange>? = payload.split('/').map { r ->
            val from = r.substringBefore('-').trim().toIntOrNull()
            val to = r.substringAfter('-', r).trim().toIntOrNull()
            if (from == null || to == null || from !in 0..65535 || to !in from..65535) return null
            from..to
        }

        /** Splits [s] at the commas outside parentheses. */
        private fun topLevel(s: String): List<String> {
            val pieces = mutableListOf<String>()
            var depth = 0
            var from = 0
            s.forEachIndexed { i, c ->
                if (c == '(') depth++
                if (c == ')' && --depth < 0) throw IllegalArgumentException("unbalanced parentheses: $s")
                if (c == ',' && depth == 0) { pieces.add(s.substring(from, i)); from = i + 1 }
            }
            if (depth != 0) throw IllegalArgumentException("unbalanced parentheses: $s")
            return pieces + s.substring(from)
        }

        private fun str(m: Map<*, *>, key: String): String? = m[key]?.toString()?.takeIf { it.isNotBlank() }

        private fun list(m: Map<*, *>, key: String): List<*> = when (val v = m[key]) {
            null -> emptyList<Any>()
            is List<*> -> v
            else -> throw IllegalArgumentException("$key is not a list")
        }
    }
}
