/*
 * Holds one reading of the networks as a data class whose equality decides whether a change is
 * recorded. It renders that reading as one log sentence, as JSON extras, and as a flag for a
 * degraded condition.
 */
package app.network

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * What the networks looked like at one moment. Two snapshots compare equal
 * when nothing changed between them.
 */
data class NetworkSnapshot(
    private val up: List<DescribedNetwork>,
    private val declared: DescribedNetwork?,
    private val declaredUp: Boolean,
    private val onVpn: Boolean,
    private val active: Active?,
    private val vpn: String?,
) {
    /**
     * The snapshot as one sentence for the log.
     */
    fun describe(): String {
        // Three clauses joined by semicolons. Example: networks a, b and c up gives "a, b and c
        // are up" as the first clause.
        val line = buildString {
            append(
                when (up.size) {
                    0 -> "no network is up"
                    1 -> "${up[0]} is up"
                    else -> "${up.dropLast(1).joinToString()} and ${up.last()} are up"
                },
            )
            append("; the VPN declares ")
            append(
                when (val d = declared) {
                    null -> "no network"
                    else -> if (declaredUp) d.label else "${d.label}, which is gone"
                },
            )
            append("; ")
            append(
                when {
                    // This case is checked first, so the active-network fields are not described
                    // when the app is outside the VPN.
                    !onVpn -> "this app is outside the VPN, so what the apps on it see is not known"
                    active == null -> "apps on the VPN see no network"
                    active.connected -> "apps on the VPN see ${friendlyType(active.type)}"
                    else -> "apps on the VPN see ${friendlyType(active.type)}, " +
                        active.state.lowercase()
                },
            )
            append('.')
        }
        // Example: "no network is up; …" becomes "No network is up; …".
        return line.replaceFirstChar(Char::uppercaseChar)
    }

    /**
     * The active network, the VPN's details and whether the device is idle,
     * as JSON for the core.
     */
    fun toExtras(deviceIdle: Boolean): JsonObject = buildJsonObject {
        // Example: an active Wi-Fi network in state CONNECTED gives "WIFI CONNECTED"; no active
        // network gives "none".
        put("active_network_info", when (val a = active) {
            null -> "none"
            else -> "${a.type} ${a.state}"
        })
        vpn?.let { put("vpn", it) }
        // Passed in rather than stored, so it never affects snapshot equality.
        put("device_idle", deviceIdle)
    }

    /**
     * Whether the declared network is gone, or the apps on the VPN see no
     * network while one is up.
     */
    fun isDegraded(): Boolean = declared != null && !declaredUp
        || (onVpn && active == null && up.isNotEmpty())

    /**
     * Type names not listed here pass through unchanged.
     */
    private fun friendlyType(type: String): String = when (type) {
        "WIFI" -> "Wi-Fi"
        "MOBILE" -> "cellular"
        "ETHERNET" -> "Ethernet"
        "VPN" -> "the VPN"
        else -> type
    }

    /**
     * A network by its id and its description.
     */
    @ConsistentCopyVisibility
    data class DescribedNetwork internal constructor(
        val id: String,
        val kind: String,
        val validated: Boolean = true,
    ) {
        /** The description followed by the id. */
        val label: String get() = "$kind $id"
        /** Marks a network that is not validated. */
        override fun toString(): String =
            if (validated) label else "$label (not validated)"
    }

    /**
     * The type name, connected flag and detailed state name of the active network, as read by
     * NetworkChangeRecorder.
     */
    @ConsistentCopyVisibility
    data class Active internal constructor(val type: String, val connected: Boolean, val state: String)
}
