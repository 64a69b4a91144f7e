/*
 * Maps logbook event kinds to a label and an icon, and picks an icon for each severity level.
 * findEvent is a plain lookup in the events table, so an unknown kind or one with different casing
 * gives null. iconFor uses a when expression that covers every LogbookLevel, so a new level will
 * not compile until it gets an icon.
 */
package app.logbook

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Hub
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Input
import androidx.compose.material.icons.filled.NetworkCheck
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.ReportProblem
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material.icons.filled.SettingsEthernet
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.filled.Update
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.ui.graphics.vector.ImageVector
import app.core.Labels
import logbook.LogbookLevel

/**
 * The known logbook events: each `kind` with its label and icon.
 */
internal object LogbookEvents {
    /**
     * mapOf keeps insertion order, so iterating events lists the kinds in the order written here.
     * A repeated key would keep only its last entry.
     */
    val events = mapOf(
        "engine.start" to LogbookKind(Labels.LABEL_ENGINE_START, Icons.Filled.PlayArrow),
        "engine.stop" to LogbookKind(Labels.LABEL_ENGINE_STOP, Icons.Filled.Stop),
        "engine.unclean-exit" to LogbookKind(Labels.LABEL_ENGINE_UNCLEAN_EXIT, Icons.Filled.ReportProblem),
        "config.reload" to LogbookKind(Labels.LABEL_CONFIG_RELOAD, Icons.Filled.Sync),
        "config.change" to LogbookKind(Labels.LABEL_CONFIG_CHANGE, Icons.Filled.Tune),
        "subscription.update" to LogbookKind(Labels.LABEL_SUBSCRIPTION_UPDATE, Icons.Filled.CloudDownload),
        "proxy-provider.update" to LogbookKind(Labels.LABEL_PROXY_PROVIDER_UPDATE, Icons.Filled.Hub),
        "rule-provider.update" to LogbookKind(Labels.LABEL_RULE_PROVIDER_UPDATE, Icons.Filled.Update),
        "geodata.update" to LogbookKind(Labels.LABEL_GEODATA_UPDATE, Icons.Filled.Public),
        "dialer-proxy.switch" to LogbookKind(Labels.LABEL_DIALER_PROXY_SWITCH, Icons.Filled.SwapHoriz),
        "dialer-proxy.check" to LogbookKind(Labels.LABEL_DIALER_PROXY_CHECK, Icons.Filled.NetworkCheck),
        "network.interface" to LogbookKind(Labels.LABEL_NETWORK_INTERFACE, Icons.Filled.SettingsEthernet),
        "network.change" to LogbookKind(Labels.LABEL_NETWORK_CHANGE, Icons.Filled.Wifi),
        "listener.start" to LogbookKind(Labels.LABEL_LISTENER_START, Icons.Filled.Input),
        "logbook.cleared" to LogbookKind(Labels.LABEL_LOGBOOK_CLEARED, Icons.Filled.DeleteSweep),
        "logbook.reset" to LogbookKind(Labels.LABEL_LOGBOOK_RESET, Icons.Filled.RestartAlt),
    )

    fun iconFor(level: LogbookLevel): ImageVector = when (level) {
        LogbookLevel.Info -> Icons.Filled.Info
        LogbookLevel.Warning -> Icons.Filled.Warning
        LogbookLevel.Error -> Icons.Filled.Error
    }

    /**
     * Matches only the exact kind. For example, engine.start.extra returns null here, even though
     * matchesSegment would accept it under engine.start.
     */
    fun findEvent(kind: String): LogbookKind? = events[kind]
}
