/*
 * Builds a scrolling utility menu: a single card holding six navigation rows, each invoking its
 * own callback when tapped, with dividers between them. The connected flag gates four rows
 * (connections, DNS, statistics, logs). When disconnected, those rows get enabled = false and
 * carry the shared hint as their disabled reason. When connected, they are enabled and their
 * reason is null. Traffic and logbook stay clickable either way. Outer spacing adds the caller's
 * content insets to fixed margins.
 */
package ui.screens.utility

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Article
import androidx.compose.material.icons.automirrored.filled.ShowChart
import androidx.compose.material.icons.filled.DataUsage
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Notes
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ui.theme.getMeowColors
import ui.components.GlassCard
import ui.components.navRow
import app.core.R

@Composable
fun UtilityScreen(
    connected: Boolean,
    contentPadding: PaddingValues,
    onConnections: () -> Unit,
    onDns: () -> Unit,
    onTraffic: () -> Unit,
    onStatistics: () -> Unit,
    onLogs: () -> Unit,
    onLogbook: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Shown on rows that are disabled while not connected.
    val disabledHint = stringResource(R.string.utility_requires_connection)
    // verticalScroll comes before padding, so the inset padding sits inside the scrolled content
    // and scrolls away with it instead of staying pinned. For example, a top inset of 56.dp leaves
    // 64.dp above the card.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(
                top = contentPadding.calculateTopPadding() + 8.dp,
                bottom = contentPadding.calculateBottomPadding() + 16.dp,
            )
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Every row shares this one card, and its 4.dp vertical padding is added inside the outer
        // column padding.
        GlassCard(
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
        ) {
            // The gated rows pass a disabledReason only when disconnected, so an enabled row never
            // carries the hint.
            navRow(
                label = stringResource(R.string.utility_connections),
                icon = Icons.Filled.SwapHoriz,
                onClick = onConnections,
                modifier = Modifier.testTag("utility_connections"),
                enabled = connected,
                disabledReason = if (!connected) disabledHint else null,
            )
            // Dividers appear only between rows: five for six rows, with none before the first or
            // after the last.
            HorizontalDivider(color = getMeowColors(MaterialTheme).divider)
            navRow(
                label = stringResource(R.string.utility_dns),
                icon = Icons.Filled.Language,
                onClick = onDns,
                modifier = Modifier.testTag("utility_dns"),
                enabled = connected,
                disabledReason = if (!connected) disabledHint else null,
            )
            HorizontalDivider(color = getMeowColors(MaterialTheme).divider)
            // Traffic omits enabled and disabledReason, so it takes navRow's default values for
            // them and does not follow the connected flag.
            navRow(
                label = stringResource(R.string.utility_traffic),
                icon = Icons.AutoMirrored.Filled.ShowChart,
                onClick = onTraffic,
                modifier = Modifier.testTag("utility_traffic"),
            )
            HorizontalDivider(color = getMeowColors(MaterialTheme).divider)
            navRow(
                label = stringResource(R.string.utility_statistics),
                icon = Icons.Filled.DataUsage,
                onClick = onStatistics,
                modifier = Modifier.testTag("utility_statistics"),
                enabled = connected,
                disabledReason = if (!connected) disabledHint else null,
            )
            HorizontalDivider(color = getMeowColors(MaterialTheme).divider)
            navRow(
                label = stringResource(R.string.utility_logs),
                icon = Icons.AutoMirrored.Filled.Article,
                onClick = onLogs,
                modifier = Modifier.testTag("utility_logs"),
                enabled = connected,
                disabledReason = if (!connected) disabledHint else null,
            )
            HorizontalDivider(color = getMeowColors(MaterialTheme).divider)
            // Logbook, like traffic, ignores connected. The testTag strings on every row are the
            // semantics keys that tests match on, so renaming one changes how that row is found.
            navRow(
                label = stringResource(R.string.utility_logbook),
                icon = Icons.Filled.Notes,
                onClick = onLogbook,
                modifier = Modifier.testTag("utility_logbook"),
            )
        }
    }
}
