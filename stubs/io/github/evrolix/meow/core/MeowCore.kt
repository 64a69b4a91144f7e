/*
 * Stand-in for the native proxy core (the JNI library behind MeowCore). Same members the app and
 * the service call, in Kotlin: nativeStart loads a profile's YAML into an Engine that serves the
 * controller and the mixed port on loopback; the counters, validation, probes and records are
 * answered from that engine and this machine. GeoIP/ASN data is not bundled: address lookups and
 * the GEOIP/IP-ASN rules read GeoLite2-Country.mmdb and GeoLite2-ASN.mmdb (MaxMind DB files) placed
 * in the data dir (the engine's home); without a file or a record there is no answer.
 */
package io.github.evrolix.meow.core

import com.maxmind.db.Reader
import java.io.File
import java.net.InetAddress
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

object MeowCore {

    const val VERSION = "meow-core-standin 1.0"

    @Volatile private var engine: Engine? = null
    @Volatile private var lastError: String? = null
    @Volatile private var home: File? = null

    /**
     * Starts the engine with [yaml] and [homeDir] as its home; a running engine is stopped first.
     * The controller's secret is the config's `secret`, else the first line of `<home>/secret`.
     * Returns 0 when it runs; otherwise nativeGetLastError says why.
     */
    @JvmStatic
    @Synchronized
    fun nativeStart(homeDir: String, yaml: String): Int {
        nativeStop()
        return try {
            val dir = File(homeDir).apply { mkdirs() }
            home = dir
            val config = EngineConfig.parse(yaml)
            val secret = (org.yaml.snakeyaml.Yaml().load<Any?>(yaml) as Map<*, *>)["secret"]?.toString()
                ?: File(dir, "secret").takeIf { it.exists() }?.readLines()?.firstOrNull()?.trim()
                ?: ""
            engine = Engine(config, secret, dir).also { it.start() }
            lastError = null
            0
        } catch (e: Exception) {
            lastError = e.message ?: e.toString()
            Records.logbook(home, "engine.start", "error", "engine did not start: $lastError", emptyMap())
            1
        }
    }

    @JvmStatic
    @Synchronized
    fun nativeStop() {
        engine?.stop()
        engine = null
    }

    /** 0 when [config] is a usable config; otherwise nativeGetLastError says why. */
    @JvmStatic
    fun nativeValidateConfig(config: String): Int = try {
        EngineConfig.parse(config)
        0
    } catch (e: IllegalArgumentException) {
        lastError = e.message
        1
    }

    @JvmStatic
    fun nativeGetLastError(): String? = lastError

    @JvmStatic
    fun nativeVersion(): String = VERSION

    /** Bytes sent since the running engine started. */
    @JvmStatic
    fun nativeGetUploadTraffic(): Long = engine?.upload?.get() ?: 0

    @JvmStatic
    fun nativeGetDownloadTraffic(): Long = engine?.download?.get() ?: 0

    /** {country, asn, org} for the address [ip] from the .mmdb files in [dataDir] (see [geo]); null without a record. */
    @JvmStatic
    fun nativeLookupIp(dataDir: String, ip: String): String? {
        if (!(ip.contains(':') || ip.all { it.isDigit() || it == '.' })) return null
        val (country, asn, org) = geo(File(dataDir), runCatching { InetAddress.getByName(ip) }.getOrNull() ?: return null)
        if (country == null && asn == null && org == null) return null
        return buildJsonObject {
            country?.let { put("country", it) }
            asn?.let { put("asn", it) }
            org?.let { put("org", it) }
        }.toString()
    }

    /**
     * Country ISO code of [ip] from `<dir>/GeoLite2-Country.mmdb` (country.iso_code), and ASN and
     * its organisation from `<dir>/GeoLite2-ASN.mmdb`; null for what has no file or no record.
     */
    internal fun geo(dir: File?, ip: InetAddress): Triple<String?, Long?, String?> {
        fun record(name: String): Map<*, *>? = runCatching {
            File(dir, name).takeIf { it.isFile }?.let { file -> Reader(file).use { it.get(ip, Map::class.java) } }
        }.getOrNull()
        val country = (record("GeoLite2-Country.mmdb")?.get("country") as? Map<*, *>)?.get("iso_code") as? String
        val asn = record("GeoLite2-ASN.mmdb")
        return Triple(country, (asn?.get("autonomous_system_number") as? Number)?.toLong(), asn?.get("autonomous_system_organization") as? String)
    }

    /** Writes a network change to the logbook and the engine log; the active type labels traffic. */
    @JvmStatic
    fun nativeRecordNetworkChange(degraded: Boolean, line: String, extrasJson: String) {
        val extras = runCatching { Json.parseToJsonElement(extrasJson).jsonObject }.getOrNull()
        extras?.let(Records::networkFrom)
        val fields = extras?.mapValues { (_, v) -> runCatching { v.jsonPrimitive.content }.getOrDefault(v.toString()) }.orEmpty()
        Records.logbook(home, "network.change", if (degraded) "warning" else "info", line, fields)
        engine?.log(if (degraded) "warning" else "info", "network: $line")
    }

    /** Runs one ProxyProber check through [proxy]; answers JSON (see Probes). */
    @JvmStatic
    fun nativeProbe(id: Long, proxy: String, method: String, argument: String): String =
        Probes.run(engine, id, proxy, method, argument)

    /** Drops probe [id]: its sockets are closed and it answers with an error. */
    @JvmStatic
    fun nativeCancelProbe(id: Long) = Probes.cancel(id)
}
