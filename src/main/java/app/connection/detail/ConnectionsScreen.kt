/*
 * Renders the connections list and its overflow menu, and supplies the polling loop and helpers
 * behind them. A polling flow fetches active connections every second and commits them to a
 * ConnectionTracker. ConnectionLists.sortedConnections merges active and recent connections into
 * ConnectionRow values, newest first. ConnectionsScreen shows those rows from the UI state as
 * cards under a search field. ConnectionsActions offers close-all and clear-closed, each behind
 * its own confirmation dialog.
 */
package app.connection.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import api.Connection
import api.ConnectionsApi
import api.EngineException
import api.EngineException.EngineUnreachableException
import app.util.DisplayFormats
import io.github.evrolix.meow.R
import java.time.Instant
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onStart
import ui.components.GlassCard
import ui.theme.MeowTypography
import ui.theme.meowColors

/**
 * Stateless: the query and rows come from state, and every user action goes back through
 * onQueryChange or onOpen, so the caller owns filtering and navigation.
 */
@Composable
fun ConnectionsScreen(
    state: ConnectionsUiState,
    contentPadding: PaddingValues,
    onQueryChange: (String) -> Unit,
    onOpen: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only the top inset is applied here; the bottom inset goes inside the list padding, so cards
    // scroll under the bottom bar but the last one can still scroll clear of it.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(top = contentPadding.calculateTopPadding()),
    ) {
        OutlinedTextField(
            value = state.query,
            onValueChange = onQueryChange,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            placeholder = { Text(stringResource(R.string.search)) },
            singleLine = true,
        )
        Spacer(modifier = Modifier.height(8.dp))

        val filtered = state.connections.filter { matchesFilter(it.connection, state.query, state.detailFor(it.connection)) }
        // An empty row list replaces the list with a centered message, but the search field above
        // stays visible.
        if (filtered.isEmpty()) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = stringResource(R.string.connections_empty),
                    color = MaterialTheme.meowColors.mutedText,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
        } else {
            // The bottom padding is the caller's bottom inset plus 16dp, e.g. a 56dp bar gives
            // 72dp below the last card.
            LazyColumn(
                contentPadding = PaddingValues(
                    start = 16.dp,
                    end = 16.dp,
                    bottom = contentPadding.calculateBottomPadding() + 16.dp,
                ),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Keying by connection id lets Compose keep each card's identity when rows are
                // reordered or removed between polls.
                items(filtered, key = { it.connection.id }) { row ->
                    val detail = state.detailFor(row.connection)
                    ConnectionCard(row, detail, { onOpen(row.connection.id) })
                }
            }
        }
    }
}

/** Polls the connections endpoint every second and commits the active connections to [store];
 * the returned [Flow] emits a single [Unit] when collection starts. */
fun connectionsPolling(
    api: ConnectionsApi,
    store: ConnectionTracker,
): Flow<Unit> = flow<Unit> {
    // The loop never exits on its own and stops only when the collecting coroutine is cancelled,
    // since delay is a suspension point that honours cancellation.
    while (true) {
        // The version is read before the network call and passed with the result, so each commit
        // carries the store version seen when that request began.
        val version = store.version
        try {
            // A fetch that throws skips the commit for this round, and the previous active list
            // stays in place unless the next branch clears it.
            val snapshot = api.fetch()
            store.commitActive(snapshot.connections, version)
        } catch (error: EngineException) {
            // Only an unreachable engine clears the active list; other EngineException failures
            // are swallowed and the loop retries after the delay.
            if (error is EngineUnreachableException) {
                store.commitActive(emptyList(), version)
            }
        }
        // The delay runs after success and failure alike, so an unreachable engine is retried
        // about once per second, not in a tight loop.
        delay(1000L)
    }
}.onStart { emit(Unit) }

fun formatAddress(connection: Connection): String {
    val host = connection.metadata.host.ifEmpty {
        connection.metadata.destinationIP
    }
    return "$host:${connection.metadata.destinationPort}"
}

/**
 * A row matches when the query appears, ignoring case, in the host, the destination IP, the
 * process, or the optional fallback text.
 */
private fun matchesFilter(
    connection: Connection,
    query: String,
    fallback: String?,
): Boolean {
    // A blank query, including one of only spaces, matches every connection.
    if (query.isBlank()) return true
    return connection.metadata.host.contains(query, ignoreCase = true) ||
        connection.metadata.destinationIP.contains(query, ignoreCase = true) ||
        connection.metadata.process.contains(query, ignoreCase = true) ||
        (fallback?.contains(query, ignoreCase = true) == true)
}

/**
 * A null lastSeenAtMillis marks a row as active, while recent rows carry the time they were last
 * seen.
 */
fun ConnectionLists.sortedConnections(): List<ConnectionRow> {
    // Active rows come first in the concatenation, and sortedByDescending is stable, so when an
    // active and a recent row share a start time the active one stays ahead.
    val rows = active.map { ConnectionRow(it, null) } +
        recent.map { ConnectionRow(it.connection, it.lastSeenAtMillis) }
    // Newest first; start times that fail to parse sort last.
    return rows.sortedByDescending { row ->
        runCatching { Instant.parse(row.connection.start) }.getOrElse { Instant.MIN }
    }
}

@Composable
private fun ConnectionCard(
    row: ConnectionRow,
    detail: String?,
    onClick: () -> Unit,
) {
    val colors = MaterialTheme.meowColors
    val connection = row.connection
    // Closed versus active is decided only by whether the row carries a last-seen time, which
    // sortedConnections sets just for recent connections.
    val isClosed = row.lastSeenAtMillis != null
    // Closed rows show how long the connection lasted, from its start to the last-seen instant;
    // active rows show the start date and time.
    val subtitleTime = if (isClosed) {
        DisplayFormats.formatElapsedSince(
            connection.start,
            Instant.ofEpochMilli(row.lastSeenAtMillis!!),
        )
    } else {
        DisplayFormats.formatIsoDateTime(connection.start)
    }
    GlassCard(
        modifier = Modifier.fillMaxWidth(),
        onClick = onClick,
        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = formatAddress(connection),
                modifier = Modifier.weight(1f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.titleMedium,
            )
            Spacer(Modifier.width(8.dp))
            if (isClosed) {
                Text(
                    text = stringResource(
                        R.string.connection_closed_at,
                        DisplayFormats.formatDateMinute(row.lastSeenAtMillis!!),
                    ),
                    modifier = Modifier.testTag("connection_status_closed"),
                    color = colors.mutedText,
                    style = MaterialTheme.typography.labelSmall.merge(MeowTypography.numeric),
                )
            } else {
                Text(
                    text = stringResource(R.string.connection_active),
                    modifier = Modifier.testTag("connection_status_active"),
                    color = colors.connected,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
        // The chain list is reversed before joining, e.g. chains ["A", "B"] gives "B → A".
        val chain = connection.chains.reversed().joinToString(" → ")
        // An empty chain is dropped from the list, so detail "q" with chains ["A", "B"] gives "q ·
        // B → A", and "q" with no chains gives just "q".
        val matched = listOfNotNull(detail, chain.ifEmpty { null }).joinToString(" · ")
        if (matched.isNotEmpty()) {
            Text(
                text = matched,
                color = colors.mutedText,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Traffic totals always appear, and the time text is appended only when the formatter
        // returned something non-empty.
        Text(
            buildString {
                append("↑ ${DisplayFormats.formatBytes(connection.upload)}")
                append("  ↓ ${DisplayFormats.formatBytes(connection.download)}")
                if (subtitleTime.isNotEmpty()) {
                    append("  $subtitleTime")
                }
            },
            color = colors.mutedText,
            style = MaterialTheme.typography.bodySmall.merge(MeowTypography.numeric),
        )
    }
}

/**
 * The menu and both dialog flags are held in remember, so they survive recomposition but reset
 * when this composable leaves the composition.
 */
@Composable
fun ConnectionsActions(
    showCloseAll: Boolean,
    showClearClosed: Boolean,
    onCloseAll: () -> Unit,
    onClearClosed: () -> Unit,
) {
    var menuExpanded by remember { mutableStateOf(false) }
    var closeAllConfirmVisible by remember { mutableStateOf(false) }
    var clearClosedConfirmVisible by remember { mutableStateOf(false) }

    // The overflow button appears only when at least one action is offered, and each menu item is
    // gated by its own flag.
    if (showCloseAll || showClearClosed) {
        Box {
            IconButton(
                onClick = { menuExpanded = true },
                modifier = Modifier.testTag("connections_menu"),
            ) {
                Icon(Icons.Default.MoreVert, contentDescription = null)
            }
            DropdownMenu(
                expanded = menuExpanded,
                onDismissRequest = { menuExpanded = false },
            ) {
                if (showCloseAll) {
                    DropdownMenuItem(
                        text = {
                            Text(stringResource(R.string.connections_close_all))
                        },
                        onClick = {
                            menuExpanded = false
                            closeAllConfirmVisible = true
                        },
                        modifier = Modifier.testTag("connections_close_all"),
                    )
                }
                if (showClearClosed) {
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.delete)) },
                        onClick = {
                            menuExpanded = false
                            clearClosedConfirmVisible = true
                        },
                        modifier = Modifier.testTag("connections_clear_closed"),
                    )
                }
            }
        }
    }

    // The dialogs sit outside the menu's condition, so a dialog that is already open stays open
    // even if its show flag turns false, and confirming still calls the callback.
    if (closeAllConfirmVisible) {
        AlertDialog(
            onDismissRequest = { closeAllConfirmVisible = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        closeAllConfirmVisible = false
                        onCloseAll()
                    },
                ) { Text(stringResource(R.string.ok)) }
            },
            dismissButton = {
                TextButton(onClick = { closeAllConfirmVisible = false }) {
                    Text(stringResource(R.string.cancel))
                }
            },
            title = { Text(stringResource(R.string.connections_close_all_confirm)) },
        )
    }
    // As with close-all, onClearClosed runs only from the OK button; dismissing or cancelling just
    // hides the dialog.
    if (clearClosedConfirmVisible) {
        AlertDialog(
            onDismissRequest = { clearClosedConfirmVisible = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        clearClosedConfirmVisible = false
                        onClearClosed()
                    },
                ) { Text(stringResource(R.string.ok)) }
            },
            dismissButton = {
                TextButton(onClick = { clearClosedConfirmVisible = false }) {
                    Text(stringResource(R.string.cancel))
                }
            },
            title = { Text(stringResource(R.string.connections_clear_closed_confirm)) },
        )
    }
}
