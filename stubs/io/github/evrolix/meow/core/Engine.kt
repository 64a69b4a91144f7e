/*
 * Stand-in for the native proxy engine that MeowCore hosts: holds one loaded config and does its
 * work for real. Groups keep their selection, delay tests make a TCP connect to the node's
 * server:port, rules pick the target of each connection (GEOIP and IP-ASN from the .mmdb files in
 * the home, see MeowCore.geo; GEOSITE, process and user rules never match), rule providers are
 * fetched from their URL, DNS asks this machine's resolver, and every connection through the
 * mixed port is counted until it ends or is closed. The controller (Controller.kt) serves this
 * state on loopback.
 */
package io.github.evrolix.meow.core

import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.net.URI
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal class Engine(val config: EngineConfig, val secret: String, private val home: File?) {

    @Volatile var mode: String = config.mode
    val upload = AtomicLong()
    val download = AtomicLong()
    val policyBytes = ConcurrentHashMap<String, Pair<AtomicLong, AtomicLong>>()
    val connections = ConcurrentHashMap<String, Conn>()
    private val closed = LinkedHashMap<String, Conn>()
    private val selected = ConcurrentHashMap<String, String>()
    private val history = ConcurrentHashMap<String, List<Pair<String, Int>>>()
    private val providerRules = ConcurrentHashMap<String, List<String>>()
    private val providerTimes = ConcurrentHashMap<String, String>()
    val logSinks = CopyOnWriteArrayList<LinkedBlockingQueue<JsonObject>>()
    lateinit var controller: Controller
    lateinit var mixed: MixedPort

    /** One connection through the mixed port, counted until [close]. */
    inner class Conn(val host: String, val port: Int, val source: InetSocketAddress, val type: String) {
        val id: String = UUID.randomUUID().toString()
        val start: String = Instant.now().toString()
        val up = AtomicLong()
        val down = AtomicLong()
        var rule = ""
        var payload = ""
        var chains: List<String> = emptyList()
        var destinationIp = ""
        val notes = CopyOnWriteArrayList<Triple<String, String, String>>()
        val sockets = CopyOnWriteArrayList<Socket>()
        @Volatile var isClosed = false

        fun note(kind: String, text: String) = notes.add(Triple(Instant.now().toString(), kind, text))

        fun count(bytes: Int, isUpload: Boolean) {
            (if (isUpload) up else down).addAndGet(bytes.toLong())
            (if (isUpload) upload else download).addAndGet(bytes.toLong())
            val policy = chains.lastOrNull() ?: return
            val totals = policyBytes.getOrPut(policy) { AtomicLong() to AtomicLong() }
            (if (isUpload) totals.first else totals.second).addAndGet(bytes.toLong())
        }

        fun close(reason: String) {
            synchronized(this) {
                if (isClosed) return
                isClosed = true
            }
            sockets.forEach { runCatching { it.close() } }
            note("close", reason)
            connections.remove(id)
            synchronized(closed) {
                closed[id] = this
                if (closed.size > 200) closed.remove(closed.keys.first())
            }
            log("info", "[TCP] $host:$port closed: $reason (↑${up.get()} ↓${down.get()})")
            Records.traffic(home, this)
        }
    }

    fun start() {
        controller = Controller(this).also { it.start() }
        mixed = try {
            MixedPort(this, config.mixedPort).also { it.start() }
        } catch (e: Exception) {
            controller.close()
            throw e
        }
        log("info", "mixed proxy listening at 127.0.0.1:${mixed.port}, controller at ${controller.address}")
        Records.logbook(home, "engine.start", "info", "engine started", mapOf("mixed-port" to mixed.port.toString()))
        Thread({ config.providers.keys.forEach { runCatching { updateProvider(it) } } }, "rule-providers").start()
    }

    fun stop() {
        runCatching { controller.close() }
        runCatching { mixed.close() }
        connections.values.toList().forEach { it.close("engine stopped") }
        Records.logbook(home, "engine.stop", "info", "engine stopped", emptyMap())
    }

    fun log(level: String, text: String) {
        val line = buildJsonObject { put("type", level); put("payload", text) }
        logSinks.forEach { it.offer(line) }
    }

    fun closedConn(id: String): Conn? = synchronized(closed) { closed[id] }

    // ── proxies and groups ──

    fun typeOf(name: String): String? = when {
        name == "GLOBAL" -> "Selector"
        name == "DIRECT" -> "Direct"
        name == "REJECT" -> "Reject"
        else -> config.groups[name]?.type ?: config.proxies[name]?.type
    }

    fun membersOf(name: String): List<String> =
        if (name == "GLOBAL") listOf("DIRECT", "REJECT") + config.proxies.keys + config.groups.keys
        else config.groups[name]?.members.orEmpty()

    /** The member a group uses now: its pick, else by type from the delay history. */
    fun nowOf(name: String): String {
        val members = membersOf(name)
        if (members.isEmpty()) return ""
        selected[name]?.let { return it }
        return when (typeOf(name)) {
            "URLTest" -> members.filter { lastDelay(it) > 0 }.minByOrNull { lastDelay(it) } ?: members[0]
            "Fallback" -> members.firstOrNull { lastDelay(it) > 0 } ?: members[0]
            else -> members[0]
        }
    }

    fun select(group: String, member: String): String? {
        val type = typeOf(group) ?: return "proxy $group not found"
        if (type !in setOf("Selector", "URLTest", "Fallback")) return "$group ($type) can't be selected"
        if (member !in membersOf(group)) return "$member is not in $group"
        selected[group] = member
        log("info", "$group now uses $member")
        return null
    }

    fun unpin(group: String) {
        if (typeOf(group) != "Selector") selected.remove(group)
    }

    /** The chain from the leaf proxy up to [target]; at most 16 hops, so a cycle stops. */
    fun chainOf(target: String): List<String> {
        val chain = mutableListOf(target)
        var current = target
        while (chain.size < 16) {
            current = nowOf(current).takeIf { it.isNotEmpty() } ?: break
            chain.add(current)
        }
        return chain.reversed()
    }

    fun proxyJson(name: String): JsonObject = buildJsonObject {
        put("name", name)
        put("type", typeOf(name).orEmpty())
        put("now", nowOf(name))
        put("all", JsonArray(membersOf(name).map { JsonPrimitive(it) }))
        put("udp", udpOf(name))
        config.groups[name]?.url?.takeIf { it.isNotEmpty() }?.let { put("testUrl", it) }
        put("history", JsonArray(history[name].orEmpty().map { (t, d) ->
            buildJsonObject { put("time", t); put("delay", d) }
        }))
    }

    /** Whether [name] carries UDP: for a group, the node it uses now. */
    fun udpOf(name: String): Boolean = chainOf(name).first().let { it == "DIRECT" || config.proxies[it]?.udp == true }

    private fun lastDelay(name: String): Int = history[name]?.lastOrNull()?.second ?: 0

    /**
     * Measures [name]'s delay: a TCP connect to the node's server:port (for DIRECT, to the test
     * URL's host), through a group's current member. Returns the ms, or null on timeout; throws
     * on any other failure. The result joins the history of [name] and of the leaf.
     */
    fun delay(name: String, url: String, timeoutMs: Int): Int? {
        val leaf = chainOf(name).first()
        val result = try {
            val target = when (typeOf(leaf)) {
                "Reject" -> throw IllegalStateException("$leaf rejects every connection")
                "Direct" -> URI(url).let { InetSocketAddress(it.host, if (it.port > 0) it.port else if (it.scheme == "https") 443 else 80) }
                else -> config.proxies[leaf]!!.let { InetSocketAddress(it.server, it.port) }
            }
            val begin = System.nanoTime()
            Socket().use { it.connect(target, timeoutMs) }
            ((System.nanoTime() - begin) / 1_000_000).toInt().coerceAtLeast(1)
        } catch (e: SocketTimeoutException) {
            null
        } catch (e: Exception) {
            record(name, leaf, 0)
            log("warning", "delay test of $name failed: ${e.message}")
            throw e
        }
        record(name, leaf, result ?: 0)
        log("info", "delay test of $name: ${result?.let { "$it ms" } ?: "timeout"}")
        return result
    }

    private fun record(name: String, leaf: String, ms: Int) {
        val now = Instant.now().toString()
        for (n in setOf(name, leaf)) history[n] = (history[n].orEmpty() + (now to ms)).takeLast(10)
    }

    // ── rules ──

    /** A connection as the rules see it; the host is resolved once, when a rule without no-resolve asks. */
    private class Meta(val host: String, val port: Int, val source: InetSocketAddress?) {
        private var resolved = host.any { it == ':' } || host.all { it.isDigit() || it == '.' }
        private var address: InetAddress? = if (resolved) InetAddress.getByName(host) else null

        fun ip(resolve: Boolean): InetAddress? {
            if (!resolved && resolve) address = runCatching { InetAddress.getByName(host) }.getOrNull().also { resolved = true }
            return address
        }
    }

    /** The rule that takes [host]:[port] from [source]: its type, payload and target. */
    fun match(host: String, port: Int, source: InetSocketAddress? = null): Triple<String, String, String> {
        when (mode) {
            "global" -> return Triple("Global", "", "GLOBAL")
            "direct" -> return Triple("Direct", "", "DIRECT")
        }
        val meta = Meta(host, port, source)
        for (rule in config.rules) {
            if (matches(rule, meta, !rule.noResolve)) return Triple(rule.type, rule.payload, rule.target)
        }
        return Triple("Final", "", "DIRECT")
    }

    private fun matches(rule: EngineConfig.RuleLine, m: Meta, resolve: Boolean): Boolean {
        val p = rule.payload
        val source = m.source?.address
        return when (rule.type) {
            "Match" -> true
            "Domain" -> m.host.equals(p, true)
            "DomainSuffix" -> suffix(m.host, p)
            "DomainKeyword" -> m.host.contains(p, true)
            "DomainRegex" -> Regex(p).containsMatchIn(m.host)
            "IPCIDR", "IPCIDR6" -> m.ip(resolve)?.let { cidr(it, p) } == true
            "SrcIPCIDR" -> source != null && cidr(source, p)
            "GeoIP" -> m.ip(resolve)?.let { country(it, p) } == true
            "SrcGeoIP" -> source != null && country(source, p)
            "IPASN" -> m.ip(resolve)?.let { MeowCore.geo(home, it).second == p.toLong() } == true
            "SrcIPASN" -> source != null && MeowCore.geo(home, source).second == p.toLong()
            "DstPort" -> EngineConfig.ports(p)!!.any { m.port in it }
            "SrcPort" -> m.source != null && EngineConfig.ports(p)!!.any { m.source.port in it }
            "InPort" -> EngineConfig.ports(p)!!.any { mixed.port in it }
            "Network" -> p.equals("tcp", true)
            "AND" -> rule.parts.all { matches(it, m, resolve && !it.noResolve) }
            "OR" -> rule.parts.any { matches(it, m, resolve && !it.noResolve) }
            "NOT" -> rule.parts.none { matches(it, m, resolve && !it.noResolve) }
            "RuleSet" -> providerRules[p].orEmpty().any { entry ->
                when (config.providers[p]?.behavior) {
                    "domain" -> if (entry.startsWith("+.")) suffix(m.host, entry.drop(2)) else m.host.equals(entry, true)
                    "ipcidr" -> m.ip(resolve)?.let { cidr(it, entry) } == true
                    else -> runCatching { EngineConfig.rule(entry, false) }.getOrNull()
                        ?.let { matches(it, m, resolve && !it.noResolve) } == true
                }
            }
            else -> false
        }
    }

    /** GEOIP's country code, or LAN for a private, loopback or link-local address. */
    private fun country(ip: InetAddress, code: String): Boolean =
        if (code.equals("LAN", true)) ip.isSiteLocalAddress || ip.isLoopbackAddress || ip.isLinkLocalAddress
        else MeowCore.geo(home, ip).first.equals(code, true)

    private fun suffix(host: String, suffix: String) =
        host.equals(suffix, true) || host.endsWith(".$suffix", true)

    private fun cidr(ip: InetAddress, cidr: String): Boolean {
        val net = runCatching { InetAddress.getByName(cidr.substringBefore('/')) }.getOrNull() ?: return false
        val a = ip.address
        val b = net.address
        if (a.size != b.size) return false
        val bits = cidr.substringAfter('/', "").toIntOrNull() ?: (a.size * 8)
        for (i in 0 until bits) {
            val mask = 0x80 ushr (i % 8)
            if ((a[i / 8].toInt() and mask) != (b[i / 8].toInt() and mask)) return false
        }
        return true
    }

    // ── rule providers ──

    fun providerJson(name: String): JsonObject {
        val p = config.providers.getValue(name)
        return buildJsonObject {
            put("name", name)
            put("type", "Rule")
            put("behavior", p.behavior.replaceFirstChar { it.uppercase() })
            put("format", p.format)
            put("ruleCount", providerRules[name]?.size ?: 0)
            put("updatedAt", providerTimes[name].orEmpty())
            put("vehicleType", p.vehicle)
        }
    }

    /** Loads the provider from its URL (HTTP) or its file again; throws when that fails. */
    fun updateProvider(name: String) {
        val p = config.providers[name] ?: throw NoSuchElementException("rule provider $name not found")
        val text = try {
            if (p.vehicle == "HTTP") {
                okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(p.url).build()).execute().use {
                    if (!it.isSuccessful) throw java.io.IOException("${p.url}: HTTP ${it.code}")
                    it.body!!.string()
                }
            } else {
                File(p.path).let { if (it.isAbsolute || home == null) it else File(home, p.path) }.readText()
            }
        } catch (e: Exception) {
            log("error", "rule provider $name: ${e.message}")
            Records.logbook(home, "rule-provider.update", "error", "update failed: ${e.message}", mapOf("provider" to name))
            throw e
        }
        val entries = if (p.format == "text") {
            text.lines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
        } else {
            val root = org.yaml.snakeyaml.Yaml().load<Any?>(text) as? Map<*, *>
            (root?.get("payload") as? List<*>).orEmpty().map { it.toString().trim().removePrefix("'").removeSuffix("'") }
        }
        providerRules[name] = entries
        providerTimes[name] = Instant.now().toString()
        log("info", "rule provider $name updated: ${entries.size} rules")
        Records.logbook(home, "rule-provider.update", "info", "${entries.size} rules", mapOf("provider" to name))
    }

    // ── DNS ──

    fun resolve(name: String): List<String> = try {
        InetAddress.getAllByName(name).map { it.hostAddress!! }.also { log("debug", "[DNS] $name → $it") }
    } catch (e: java.net.UnknownHostException) {
        log("warning", "[DNS] $name: no answer")
        emptyList()
    }
}
