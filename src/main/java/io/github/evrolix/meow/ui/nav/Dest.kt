/*
 * Every screen the app can navigate to is a member of one sealed interface, so a `when` over Dest
 * can be exhaustive. Screens without input are serializable data objects with no state. Screens
 * that need input are serializable data classes whose properties are what gets serialized, and
 * defaults let callers leave them out.
 */
package io.github.evrolix.meow.ui.nav

import kotlinx.serialization.Serializable

/**
 * Typed navigation destinations.
 * Each path that takes arguments is a @Serializable data class.
 */
sealed interface Dest {
    /**
     * Each data object is a single stateless instance, so these destinations carry no arguments.
     */
    @Serializable data object Home : Dest
    @Serializable data object Logs : Dest
    @Serializable data object Utility : Dest
    @Serializable data object Settings : Dest
    @Serializable data object PerAppProxy : Dest
    @Serializable data object Dns : Dest
    @Serializable data object Statistics : Dest
    @Serializable data object Subscriptions : Dest

    @Serializable data object Traffic : Dest
    @Serializable data object Logbook : Dest
    /**
     * Traffic detail view: [period] and [by] select the grouping,
     * and the [host]/[app]/[policy]/[network]/[opened] strings are optional filters.
     */
    @Serializable
    data class TrafficDetails(
        val period: String = "Today",
        val by: String = "Host",
        val host: String? = null,
        val app: String? = null,
        val policy: String? = null,
        val network: String? = null,
        val opened: String? = null,
    ) : Dest

    @Serializable data object Connections : Dest

    /**
     * id has no default, so a ConnectionDetail always names a connection.
     */
    @Serializable
    data class ConnectionDetail(
        val id: String,
    ) : Dest

    @Serializable data object ProxyGroups : Dest

    /**
     * Callers that give no focus get -1.
     */
    @Serializable
    data class Rules(
        val focus: Int = -1,
    ) : Dest

    @Serializable
    data class ProxyDetail(
        val name: String,
        /** Latency-test URL; optional. */
        val testUrl: String? = null,
    ) : Dest

    /**
     * profileId is required and has no default.
     */
    @Serializable
    data class Editor(
        val profileId: Long,
    ) : Dest
}
