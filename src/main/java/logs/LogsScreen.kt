/*
 * Renders log entries as a monospaced, color-coded list, with a toolbar button that switches
 * auto-scroll. The caller owns both the entries and the flag; these functions only read them and
 * report taps through the callback.
 */
package logs

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import api.LogEntry
import io.github.evrolix.meow.R
import ui.theme.meowColors

@Composable
fun LogsActions(autoScroll: Boolean, onToggleAutoScroll: () -> Unit) {
    // The icon shows the current mode: a down arrow while following new entries, a pause glyph
    // when not.
    IconButton(
        onClick = onToggleAutoScroll,
        modifier = Modifier.testTag("logs_auto_scroll"),
    ) {
        Icon(
            imageVector = if (autoScroll) Icons.Filled.ArrowDownward else Icons.Filled.Pause,
            contentDescription = stringResource(R.string.auto_scroll),
        )
    }
}

@Composable
fun LogsScreen(
    logs: List<LogEntry>,
    autoScroll: Boolean,
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier,
) {
    val listState = rememberLazyListState()

    // Keyed on the size and the flag, so the effect reruns when an entry arrives or auto-scroll is
    // turned back on, then scrolls with animation to the last index.
    LaunchedEffect(logs.size, autoScroll) {
        if (autoScroll && logs.isNotEmpty()) {
            listState.animateScrollToItem(logs.lastIndex)
        }
    }

    // With no entries, a placeholder text replaces the list, and the effect above skips scrolling
    // in that case too.
    if (logs.isEmpty()) {
        Box(
            modifier = modifier
                .fillMaxSize()
                .padding(contentPadding),
        ) {
            Text(
                text = stringResource(R.string.no_logs),
                color = MaterialTheme.meowColors.mutedText,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    } else {
        // Only the top and bottom insets come from the caller. The sides are fixed at 16 dp, and
        // the bottom gets 16 dp extra, so an 80 dp inset becomes 96 dp.
        LazyColumn(
            modifier = modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(
                start = 16.dp,
                end = 16.dp,
                top = contentPadding.calculateTopPadding(),
                bottom = contentPadding.calculateBottomPadding() + 16.dp,
            ),
        ) {
            // The level (type), matched without regard to case, picks the color, and any value not
            // matched falls back to muted text.
            items(logs) { entry ->
                val logColor = when (entry.type.lowercase()) {
                    "error" -> MaterialTheme.meowColors.danger
                    "warning", "warn" -> MaterialTheme.meowColors.warning
                    "info" -> MaterialTheme.meowColors.accent
                    else -> MaterialTheme.meowColors.mutedText
                }
                // Padding the upper-cased level to five characters lines up the message column:
                // INFO becomes "INFO " while ERROR and longer values pass unchanged.
                Text(
                    text = "${entry.type.uppercase().padEnd(5)} ${entry.payload}",
                    color = logColor,
                    style = MaterialTheme.typography.bodyMedium.copy(
                        fontFamily = FontFamily.Monospace,
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 2.dp),
                )
            }
        }
    }
}
