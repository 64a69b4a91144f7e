/*
 * Builds the home screen of the proxy app as a lazy column of cards driven by a HomeUiState
 * together with exit IP and NAT state. Every user action is passed back up through callback
 * lambdas instead of being handled here. HomeScreen sets the list padding and hands off to
 * buildHomeLazyList, which decides from flags on the state which cards appear. Each small
 * LazyItemScope wrapper forwards to a card composable, and each card wraps its ColumnScope content
 * in a GlassCard. Nothing here keeps state of its own, so every recomposition rebuilds the list
 * from the values passed in.
 */
package app.torlavio

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Rule
import androidx.compose.material.icons.filled.CallMade
import androidx.compose.material.icons.filled.CallReceived
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.Route
import androidx.compose.material.icons.filled.VpnKey
import androidx.compose.material.icons.filled.VpnKeyOff
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ui.components.GlassCard
import ui.components.OutlineActionButton

import app.util.DisplayFormats as TrafficFormatter

import io.github.evrolix.meow.bg.VpnServiceState

import java.util.Locale

import resources.R

import api.ProxyMode

import ui.theme.MeowColors
import ui.theme.MeowTypography
import ui.theme.meowColors

/**
 * Passes the exit IP state, the NAT state and the refresh callback unchanged to ExitIpCard.
 */
@Composable
private fun LazyItemScope.ExitIpItem(exitIp: ExitIpUiState, exitNat: NatState, onRefreshExitIp: () -> Unit) {
    ExitIpCard(exitIp, exitNat, onRefreshExitIp)
}

/**
 * Route mode changes are locked while the service is busy, because the enabled flag is the inverse
 * of state.isBusy.
 */
@Composable
private fun LazyItemScope.RouteModeItem(state: HomeUiState, onSelectRouteMode: (ProxyMode) -> Unit) {
    RouteModeCard(state.routeMode, !state.isBusy, onSelectRouteMode)
}

/**
 * The rules button is enabled only while connected. When disconnected it shows the given subtitle,
 * and when connected it shows none, so the user sees why the button is unavailable.
 */
@Composable
private fun LazyItemScope.RulesItem(onRules: () -> Unit, state: HomeUiState, subtitle: String) {
    GlassCard(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp)) {
        OutlineActionButton(
            title = stringResource(R.string.rules_open),
            icon = Icons.AutoMirrored.Filled.Rule,
            onClick = onRules,
            enabled = state.isConnected,
            subtitle = if (state.isConnected) null else subtitle,
        )
    }
}

/**
 * buildHomeLazyList shows this card only after the state is loaded and has no profile. Its button
 * hands control to onOpenSubscriptions.
 */
@Composable
private fun NoProfileCard(onOpenSubscriptions: () -> Unit) {
    GlassCard {
        NoProfileCardContent(onOpenSubscriptions)
    }
}

@Composable
private fun ColumnScope.NoProfileCardContent(onOpenSubscriptions: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val colors = MaterialTheme.meowColors
        // The icon has no content description, so accessibility services skip it. It is drawn in
        // the muted colour at 60 percent opacity.
        Icon(
            Icons.Filled.Cloud,
            null,
            Modifier.size(40.dp),
            colors.mutedText.copy(alpha = 0.6f),
        )
        Spacer(Modifier.height(8.dp))
        Text(
            stringResource(R.string.home_no_profile_title),
            color = MaterialTheme.meowColors.mutedText,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(8.dp))
        Button(onClick = onOpenSubscriptions) {
            Text(stringResource(R.string.home_open_subscriptions))
        }
    }
}

@Composable
private fun RouteModeCard(mode: ProxyMode, enabled: Boolean, onSelectRouteMode: (ProxyMode) -> Unit) {
    GlassCard {
        RouteModeCardContent(mode, onSelectRouteMode, enabled)
    }
}

@Composable
private fun ColumnScope.RouteModeCardContent(
    mode: ProxyMode,
    onSelectRouteMode: (ProxyMode) -> Unit,
    enabled: Boolean,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(
            Icons.Filled.Route,
            null,
            Modifier.size(18.dp),
            MaterialTheme.meowColors.navy,
        )
        Spacer(Modifier.size(8.dp))
        Text(
            stringResource(R.string.rules_routing_mode),
            style = MaterialTheme.typography.titleSmall,
        )
    }
    Spacer(Modifier.height(10.dp))
    // IntrinsicSize.Min on the row, combined with fillMaxHeight on each segment, makes every
    // segment as tall as the tallest one, so labels of different heights do not leave the segments
    // uneven.
    SingleChoiceSegmentedButtonRow(
        modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
    ) {
        RouteModeSegments(mode, onSelectRouteMode, enabled)
    }
}

@Composable
private fun SingleChoiceSegmentedButtonRowScope.RouteModeSegments(
    mode: ProxyMode,
    onSelectRouteMode: (ProxyMode) -> Unit,
    enabled: Boolean,
) {
    // Iterates every ProxyMode in declaration order. The index and entries.size choose the segment
    // shape, so with three modes the first segment gets a rounded start, the last a rounded end,
    // and the middle one square sides. Each test tag is built from the option's label.
    ProxyMode.entries.forEachIndexed { index, option ->
        SegmentedButton(
            selected = mode == option,
            onClick = { selectRouteMode(mode, option, onSelectRouteMode) },
            shape = SegmentedButtonDefaults.itemShape(index, ProxyMode.entries.size),
            modifier = Modifier.fillMaxHeight().testTag("route_mode_" + option.label),
            enabled = enabled,
            icon = {},
            label = { RouteModeLabel(option) },
        )
    }
}

// Tapping the already selected mode does nothing.
private fun selectRouteMode(current: ProxyMode, mode: ProxyMode, onSelectRouteMode: (ProxyMode) -> Unit) {
    if (current != mode) {
        onSelectRouteMode(mode)
    }
}

@Composable
private fun RouteModeLabel(mode: ProxyMode) {
    // The when has no else branch, so adding a ProxyMode value stops this from compiling until the
    // new value gets a label.
    val labelRes = when (mode) {
        ProxyMode.Rule -> R.string.rules_mode_rule
        ProxyMode.Global -> R.string.rules_mode_global
        ProxyMode.Direct -> R.string.rules_mode_direct
    }
    // Shrinks the label down to 10sp so it fits on one line.
    Text(
        stringResource(labelRes),
        autoSize = TextAutoSize.StepBased(10.sp, LocalTextStyle.current.fontSize),
        maxLines = 1,
    )
}

@Composable
private fun StatusCard(state: HomeUiState, onToggle: (Boolean) -> Unit) {
    val colors = MaterialTheme.meowColors
    val vpnState = state.serviceState
    // This mapping is exhaustive over the five service states, so a new state must be given a
    // status string here.
    val statusRes = when (vpnState) {
        VpnServiceState.State.Connected -> R.string.home_status_connected
        VpnServiceState.State.Connecting -> R.string.home_status_connecting
        VpnServiceState.State.Stopping -> R.string.home_status_stopping
        VpnServiceState.State.Stopped -> R.string.home_status_stopped
        VpnServiceState.State.Idle -> R.string.home_status_idle
    }
    val statusText = stringResource(statusRes)
    // Connected uses the connected colour, the two transitional states share the pending colour,
    // and Stopped and Idle fall through to the muted colour.
    val statusColor = when (vpnState) {
        VpnServiceState.State.Connected -> colors.connected
        VpnServiceState.State.Connecting, VpnServiceState.State.Stopping -> colors.pending
        else -> colors.mutedText
    }
    GlassCard {
        StatusCardContent(
            statusColor,
            state,
            onToggle,
            statusText,
            colors,
        )
    }
}

@Composable
private fun ColumnScope.StatusCardContent(
    statusColor: Color,
    state: HomeUiState,
    onToggle: (Boolean) -> Unit,
    statusText: String,
    colors: MeowColors,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The 48dp circle behind the icon is the status colour at 14 percent alpha, so it changes
        // together with the status text.
        Box(
            modifier = Modifier
                .size(48.dp)
                .background(statusColor.copy(alpha = 0.14f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The icon is chosen from isConnected alone, while its tint comes from the service
            // state.
            Icon(
                if (state.isConnected) Icons.Filled.VpnKey else Icons.Filled.VpnKeyOff,
                null,
                tint = statusColor,
            )
        }
        Spacer(Modifier.size(14.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                statusText,
                color = statusColor,
                style = MaterialTheme.typography.titleMedium,
            )
            // An empty profile name falls back to the no-profile title text.
            Text(
                state.profileName.ifEmpty { stringResource(R.string.home_no_profile_title) },
                color = colors.mutedText,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // While busy, the switch is replaced by a spinner, so it cannot be toggled during a
        // transition.
        if (state.isBusy) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                strokeWidth = 2.dp,
            )
        } else {
            val switchDescription = stringResource(R.string.home_vpn_switch)
            // The switch is enabled when a profile exists or while connected, so a running
            // connection can still be switched off without a profile. The content description and
            // the test tag let accessibility services and tests find the switch.
            Switch(
                checked = state.isConnected,
                onCheckedChange = onToggle,
                modifier = Modifier
                    .testTag("vpn_switch")
                    .semantics { contentDescription = switchDescription },
                enabled = state.hasProfile || state.isConnected,
            )
        }
    }
}

/**
 * The value is a rate formatted by TrafficFormatter.formatSpeed, and bytes is a total formatted by
 * formatBytes. The caller's modifier goes on the GlassCard, so the weight set in TrafficItem
 * applies to the whole tile.
 */
@Composable
private fun TrafficTile(
    title: String,
    icon: ImageVector,
    value: Long,
    bytes: Long,
    accent: Color,
    modifier: Modifier = Modifier,
) {
    GlassCard(modifier = modifier) {
        TrafficTileContent(
            value,
            bytes,
            icon,
            accent,
            title,
        )
    }
}

@Composable
private fun ColumnScope.TrafficTileContent(
    value: Long,
    bytes: Long,
    icon: ImageVector,
    accent: Color,
    title: String,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(
            icon,
            null,
            Modifier.size(18.dp),
            accent,
        )
        Spacer(Modifier.size(6.dp))
        // The title is upper-cased using the device's default locale.
        Text(
            title.uppercase(Locale.getDefault()),
            color = MaterialTheme.meowColors.mutedText,
            style = MaterialTheme.typography.labelSmall,
        )
    }
    Spacer(Modifier.height(6.dp))
    Text(
        TrafficFormatter.formatSpeed(value),
        style = MaterialTheme.typography.titleMedium.merge(MeowTypography.numeric),
    )
    // The formatted byte total is inserted into the total_per_second string resource, which makes
    // up the second line under the speed.
    Text(
        stringResource(R.string.total_per_second, TrafficFormatter.formatBytes(bytes)),
        color = MaterialTheme.meowColors.mutedText,
        style = MaterialTheme.typography.bodySmall.merge(MeowTypography.numeric),
    )
}

/**
 * This is the public entry point. All state comes in as parameters and every event goes out
 * through a callback, so the caller owns the state and reacts to toggle, route mode, exit IP
 * refresh, subscription and rules events.
 */
@Composable
fun HomeScreen(
    state: HomeUiState,
    contentPadding: PaddingValues,
    onToggle: (Boolean) -> Unit,
    onSelectRouteMode: (ProxyMode) -> Unit,
    exitIp: ExitIpUiState,
    exitNat: NatState,
    onRefreshExitIp: () -> Unit,
    onOpenSubscriptions: () -> Unit,
    onRules: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The rules subtitle is resolved here in composable scope because buildHomeLazyList is a plain
    // LazyListScope builder and cannot call stringResource itself.
    val rulesSubtitle = stringResource(R.string.rules_scope_default_root)
    // For example, a caller inset of 24dp at the top and 48dp at the bottom gives 24dp above the
    // first card and 64dp below the last, with 12dp between cards.
    LazyColumn(
        modifier = modifier.fillMaxWidth().testTag("home_root"),
        // Keeps the caller's top inset, adds side margins and extra space below the bottom inset.
        contentPadding = PaddingValues(
            start = 16.dp,
            top = contentPadding.calculateTopPadding(),
            end = 16.dp,
            bottom = contentPadding.calculateBottomPadding() + 16.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        buildHomeLazyList(
            onSelectRouteMode,
            state,
            exitIp,
            onRefreshExitIp,
            exitNat,
            onOpenSubscriptions,
            onToggle,
            onRules,
            rulesSubtitle,
        )
    }
}

/**
 * Adds items in a fixed order: the status header first, then the conditional cards, then route
 * mode and rules, which always appear. The function itself is not composable; only the item
 * lambdas are.
 */
private fun LazyListScope.buildHomeLazyList(
    onSelectRouteMode: (ProxyMode) -> Unit,
    state: HomeUiState,
    exitIp: ExitIpUiState,
    onRefreshExitIp: () -> Unit,
    exitNat: NatState,
    onOpenSubscriptions: () -> Unit,
    onToggle: (Boolean) -> Unit,
    onRules: () -> Unit,
    rulesSubtitle: String,
) {
    item {
        HeaderItem(state, onToggle)
    }
    // Checking isLoaded keeps the no-profile card from showing before the state reports itself
    // loaded.
    if (state.isLoaded && !state.hasProfile) {
        item {
            NoProfileItem(onOpenSubscriptions)
        }
    }
    // Traffic tiles appear only while connected.
    if (state.isConnected) {
        item {
            TrafficItem(state)
        }
    }
    // The exit IP card is left out only for the Hidden state. Every other ExitIpUiState is passed
    // on with the NAT state.
    if (exitIp != ExitIpUiState.Hidden) {
        item {
            ExitIpItem(
                exitIp,
                exitNat,
                onRefreshExitIp,
            )
        }
    }
    item {
        RouteModeItem(
            state,
            onSelectRouteMode,
        )
    }
    item {
        RulesItem(
            onRules,
            state,
            rulesSubtitle,
        )
    }
}

/**
 * The header always comes first and carries the VPN switch, so the toggle callback goes only here.
 */
@Composable
private fun LazyItemScope.HeaderItem(
    state: HomeUiState,
    onToggle: (Boolean) -> Unit,
) {
    StatusCard(state, onToggle)
}

@Composable
private fun LazyItemScope.NoProfileItem(onOpenSubscriptions: () -> Unit) {
    NoProfileCard(onOpenSubscriptions)
}

/**
 * The two tiles split the row equally through weight(1f), with download on the left and upload on
 * the right. Each tile reads its speed and total from state.traffic.
 */
@Composable
private fun LazyItemScope.TrafficItem(state: HomeUiState) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        TrafficTile(
            title = stringResource(R.string.total_download),
            icon = Icons.Filled.CallReceived,
            value = state.traffic.downloadSpeed,
            bytes = state.traffic.downloadTotal,
            accent = MaterialTheme.meowColors.download,
            modifier = Modifier.weight(1f),
        )
        TrafficTile(
            title = stringResource(R.string.total_upload),
            icon = Icons.Filled.CallMade,
            value = state.traffic.uploadSpeed,
            bytes = state.traffic.uploadTotal,
            accent = MaterialTheme.meowColors.upload,
            modifier = Modifier.weight(1f),
        )
    }
}
