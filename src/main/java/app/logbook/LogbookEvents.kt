/*
 * Maps logbook event kinds to a label and an icon, and picks an icon for each severity level.
 * findEvent is a plain lookup in the events table, so an unknown kind or one with different casing
 * gives null. iconFor uses a when expression that covers every LogbookLevel, so a new level will
 * not compile until it gets an icon.
 */
package app.logbook

import androidx.compose.ui.graphics.vector.ImageVector
import app.core.Labels
import logbook.LogbookLevel
import r2.b_2
import t2.a0_2
import t2.a1_2
import t2.b0_2
import t2.c0_2
import t2.c1_2
import t2.d1_2
import t2.e1_2
import t2.g1_2
import t2.i1_2
import t2.j0_2
import t2.j_2
import t2.m1_2
import t2.n0_2
import t2.n1_2
import t2.o0_2
import t2.q
import t2.t0_2
import t2.u0_2
import t2.u_2

/**
 * The known logbook events: each `kind` with its label and icon.
 */
internal object LogbookEvents {
    /**
     * mapOf keeps insertion order, so iterating events lists the kinds in the order written here.
     * A repeated key would keep only its last entry.
     */
    val events = mapOf(
        "engine.start" to LogbookKind(Labels.LABEL_ENGINE_START, n0_2.a(b_2.a)),
        "engine.stop" to LogbookKind(Labels.LABEL_ENGINE_STOP, c1_2.a(b_2.a)),
        "engine.unclean-exit" to LogbookKind(Labels.LABEL_ENGINE_UNCLEAN_EXIT, t0_2.a(b_2.a)),
        "config.reload" to LogbookKind(Labels.LABEL_CONFIG_RELOAD, e1_2.a(b_2.a)),
        "config.change" to LogbookKind(Labels.LABEL_CONFIG_CHANGE, g1_2.a(b_2.a)),
        "subscription.update" to LogbookKind(Labels.LABEL_SUBSCRIPTION_UPDATE, j_2.a(b_2.a)),
        "proxy-provider.update" to LogbookKind(Labels.LABEL_PROXY_PROVIDER_UPDATE, a0_2.a(b_2.a)),
        "rule-provider.update" to LogbookKind(Labels.LABEL_RULE_PROVIDER_UPDATE, i1_2.a(b_2.a)),
        "geodata.update" to LogbookKind(Labels.LABEL_GEODATA_UPDATE, o0_2.a(b_2.a)),
        "dialer-proxy.switch" to LogbookKind(Labels.LABEL_DIALER_PROXY_SWITCH, d1_2.a(b_2.a)),
        "dialer-proxy.check" to LogbookKind(Labels.LABEL_DIALER_PROXY_CHECK, j0_2.a(b_2.a)),
        "network.interface" to LogbookKind(Labels.LABEL_NETWORK_INTERFACE, a1_2.a(b_2.a)),
        "network.change" to LogbookKind(Labels.LABEL_NETWORK_CHANGE, n1_2.a(b_2.a)),
        "listener.start" to LogbookKind(Labels.LABEL_LISTENER_START, c0_2.a(b_2.a)),
        "logbook.cleared" to LogbookKind(Labels.LABEL_LOGBOOK_CLEARED, q.a(b_2.a)),
        "logbook.reset" to LogbookKind(Labels.LABEL_LOGBOOK_RESET, u0_2.a(b_2.a)),
    )

    fun iconFor(level: LogbookLevel): ImageVector = when (level) {
        LogbookLevel.Info -> b0_2.a(b_2.a)
        LogbookLevel.Warning -> m1_2.a(b_2.a)
        LogbookLevel.Error -> u_2.a(b_2.a)
    }

    /**
     * Matches only the exact kind. For example, engine.start.extra returns null here, even though
     * matchesSegment would accept it under engine.start.
     */
    fun findEvent(kind: String): LogbookKind? = events[kind]
}
