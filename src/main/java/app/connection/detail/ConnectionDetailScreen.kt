/*
 * Renders one connection from a ConnectionUiState as labelled lines: address, status, network,
 * source, remote IP with geo, matched rule, chain, app, traffic, start and the engine's notes. The
 * matched rule opens the rules list at that rule through onOpenRule, and an active connection can
 * be closed through ConnectionDetailActions.
 */
package app.connection.detail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.util.DisplayFormats
import io.github.evrolix.meow.R
import ui.components.GlassCard
import ui.components.SectionHeader
import ui.theme.MeowTypography
import ui.theme.meowColors

/**
 * The composable has two outcomes: a centred placeholder while the state holds no connection, or a
 * scrolling card of labelled lines followed by an optional notes card.
 */
@Composable
fun ConnectionDetailScreen(
    state: ConnectionUiState,
    contentPadding: PaddingValues,
    onOpenRule: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val connection = state.connection
    // The connection stays null until the tracker holds it, so this branch shows the placeholder
    // and returns before any line is built.
    if (connection == null) {
        Box(
            modifier = modifier.fillMaxSize().padding(contentPadding).testTag("connection_detail_missing"),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                stringResource(R.string.connection_detail_missing),
                color = MaterialTheme.meowColors.mutedText,
                style = MaterialTheme.typography.titleMedium,
            )
        }
        return
    }
    val colors = MaterialTheme.meowColors
    val meta = connection.metadata
    // A non-null last-seen time means the connection has closed. The status line then shows that
    // time, formatted to the minute, instead of the active label in the connected colour.
    val closedAt = state.lastSeenAtMillis
    // The remote line depends on the lookup. A known IP gets a detail that joins country, "AS"
    // plus the ASN, and org with " · "; for example, country DE, ASN 3320 and no org give "DE ·
    // AS3320". An empty join yields no detail line.
    val lookup = state.lookup
    // The package comes from the engine's process name. The app line shows the label when it is
    // known, with the package as its detail; otherwise it shows the package alone, with no detail.
    val pkg = packageNameOf(connection)
    // listOfNotNull drops the lines that do not apply. The source line goes when the source IP is
    // empty, the remote line when the lookup is null, and the app line when there is no package.
    // The list order is the display order. The rule line gets the accent colour and a click that
    // opens the rules list only when a matched index is known. The chain is reversed, so
    // leaf-first ["node", "group"] shows as "group → node".
    val lines = listOfNotNull(
        Line(R.string.connection_detail_host, formatAddress(connection), testTag = "connection_detail_host"),
        if (closedAt != null) {
            Line(R.string.connection_detail_status,
                stringResource(R.string.connection_closed_at, DisplayFormats.formatDateMinute(closedAt)))
        } else {
            Line(R.string.connection_detail_status, stringResource(R.string.connection_active), colors.connected)
        },
        Line(R.string.connection_detail_network, listOf(meta.network, meta.type).filter { it.isNotEmpty() }.joinToString(" · ")),
        meta.sourceIP.takeIf { it.isNotEmpty() }?.let { Line(R.string.connection_detail_source, "$it:${meta.sourcePort}") },
        when (lookup) {
            is ResolveResult.Known -> Line(
                R.string.connection_detail_remote, lookup.ip,
                detail = lookup.geo?.let { geo ->
                    listOfNotNull(geo.country, geo.asn?.let { "AS$it" }, geo.org).joinToString(" · ").ifEmpty { null }
                },
                testTag = "connection_detail_remote",
            )
            // The remote line states that the proxy resolved the host, because no IP can be known
            // here.
            ResolveResult.ResolvedByProxy ->
                Line(R.string.connection_detail_remote, stringResource(R.string.connection_detail_resolved_by_proxy),
                    testTag = "connection_detail_remote")
            // No lookup result means no remote line at all.
            null -> null
        },
        Line(
            R.string.connection_detail_rule,
            listOf(connection.rule, connection.rulePayload).filter { it.isNotEmpty() }.joinToString(" "),
            valueColor = state.matchedRule?.let { colors.accent },
            onClick = state.matchedRule?.let { index -> { onOpenRule(index) } },
            testTag = "connection_detail_rule",
        ),
        Line(R.string.connection_detail_chain, connection.chains.reversed().joinToString(" → ")),
        pkg?.let { Line(R.string.connection_detail_app, state.appLabel ?: it, detail = it.takeIf { state.appLabel != null }) },
        Line(R.string.connection_detail_upload, DisplayFormats.formatBytes(connection.upload)),
        Line(R.string.connection_detail_download, DisplayFormats.formatBytes(connection.download)),
        Line(R.string.connection_detail_started, DisplayFormats.formatIsoDateTime(connection.start)),
    )
    // The column scrolls as a whole, and the scaffold's top and bottom padding get 8 dp and 16 dp
    // extra so the first and last cards clear the bars.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(
                top = contentPadding.calculateTopPadding() + 8.dp,
                bottom = contentPadding.calculateBottomPadding() + 16.dp,
            )
            .padding(horizontal = 16.dp)
            .testTag("connection_detail"),
    ) {
        GlassCard(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp)) {
            // A divider goes only before rows after the first, so there is none above the first
            // row or below the last.
            lines.forEachIndexed { index, line ->
                if (index > 0) HorizontalDivider(color = colors.divider)
                LineRow(line)
            }
        }
        // The notes header and card appear only when the engine sent at least one note.
        if (state.notes.isNotEmpty()) {
            SectionHeader(stringResource(R.string.connection_detail_notes))
            GlassCard(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)) {
                // Each note is one line: its time, kind and text, separated by two spaces.
                state.notes.forEach { note ->
                    Text(
                        "${DisplayFormats.formatIsoTime(note.time)}  ${note.kind}  ${note.text}",
                        modifier = Modifier.padding(vertical = 4.dp),
                        style = MaterialTheme.typography.bodySmall.merge(MeowTypography.numeric),
                    )
                }
            }
        }
    }
}

@Composable
private fun LineRow(line: Line) {
    val colors = MaterialTheme.meowColors
    // The row is clickable only when the line carries onClick, which in practice is the rule line
    // with a matched index. The test tag is applied only when one is set.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (line.onClick != null) Modifier.clickable(onClick = line.onClick) else Modifier)
            .then(if (line.testTag != null) Modifier.testTag(line.testTag) else Modifier)
            .padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The label takes weight 1 and the value column weight 2, so the value gets two-thirds of
        // the row width after spacing.
        Text(
            stringResource(line.label),
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyLarge,
        )
        Column(modifier = Modifier.weight(2f), horizontalAlignment = Alignment.End) {
            // A null valueColor falls back to the secondary text colour.
            Text(
                line.value,
                color = line.valueColor ?: colors.textSecondary,
                textAlign = TextAlign.End,
                style = MaterialTheme.typography.bodyLarge.merge(MeowTypography.numeric),
            )
            // The detail, such as geo data or a package name, appears as a smaller muted second
            // line under the value.
            line.detail?.let {
                Text(it, color = colors.mutedText, textAlign = TextAlign.End, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/** Top-bar action: closes the shown connection after a confirmation; shown only while it is active. */
@Composable
fun ConnectionDetailActions(active: Boolean, onClose: () -> Unit) {
    // rememberSaveable keeps an open dialog across configuration changes.
    var confirm by rememberSaveable { mutableStateOf(false) }
    // The close button shows only while the connection is active.
    if (active) {
        IconButton(onClick = { confirm = true }, modifier = Modifier.testTag("connection_detail_close")) {
            Icon(Icons.Default.Close, contentDescription = stringResource(R.string.connection_detail_close))
        }
    }
    // The dialog depends only on confirm, not on active, so a dialog that is already open stays up
    // if the connection closes meanwhile.
    if (confirm) {
        // Confirming clears the flag before calling onClose, so the dialog is gone whatever
        // onClose does. Dismissing or cancelling only clears the flag.
        AlertDialog(
            onDismissRequest = { confirm = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirm = false
                        onClose()
                    },
                    modifier = Modifier.testTag("connection_detail_close_confirm"),
                ) { Text(stringResource(R.string.ok)) }
            },
            dismissButton = {
                TextButton(onClick = { confirm = false }) { Text(stringResource(R.string.cancel)) }
            },
            title = { Text(stringResource(R.string.connection_detail_close_confirm)) },
        )
    }
}
