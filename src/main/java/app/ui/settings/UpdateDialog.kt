/*
 * Shows an update-available dialog and turns Markdown release notes into plain text for it.
 * UpdateDialog runs toPlainNotes once per distinct notes string, hides the body when the result is
 * empty, and passes onOpen the APK URL, or the page URL when there is none. toPlainNotes strips
 * headings, rewrites bullets, unwraps links and drops emphasis markers, then caps the text at 3000
 * characters.
 */
package app.ui.settings

import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.update.AppRelease

// Markdown patterns compiled once at file level.
private val headingPattern = Regex("^ {0,3}#{1,6}\\s+")
/**
 * Group 1 keeps the indentation, so "  - item" becomes "  • item".
 */
private val bulletPattern = Regex("^(\\s*)[-*+]\\s+")
/**
 * Only the link text is kept: "[docs](x)" becomes "docs".
 */
private val linkPattern = Regex("\\[([^\\]]*)]\\([^)]*\\)")
/**
 * Only bold markers and backticks are removed; single asterisks and underscores stay.
 */
private val emphasisPattern = Regex("\\*\\*|__|`")

/**
 * Announces an available update with the release version and its notes. The
 * notes arrive as Markdown; [toPlainNotes] flattens them into readable plain
 * text, shown in a scrollable block. Tapping the action hands the release URL
 * to [onOpen].
 */
@Composable
fun UpdateDialog(
    release: AppRelease,
    onDismiss: () -> Unit,
    onOpen: (String) -> Unit,
) {
    // Keyed on the notes, so the Markdown is flattened again only when they change.
    val notes = remember(release.notes) { toPlainNotes(release.notes) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(stringResource(app.core.R.string.D2, release.version))
        },
        text = if (notes.isEmpty()) {
            // A null text slot makes AlertDialog show no body at all.
            null
        } else {
            {
                Text(
                    notes,
                    modifier = Modifier.verticalScroll(rememberScrollState()),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = { onOpen(release.apkUrl ?: release.pageUrl) },
            ) {
                // The label depends on whether a direct APK URL was resolved or
                // the release page is opened instead.
                Text(stringResource(if (release.apkUrl != null) app.core.R.string.E2 else app.core.R.string.J2))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(app.core.R.string.G2)) }
        },
    )
}

/** Flattens Markdown release notes to readable plain text, bounded for the dialog. */
fun toPlainNotes(markdown: String): String {
    // The heading and bullet patterns anchor with ^ and no multiline flag, so they run line by
    // line before the lines are joined.
    val flattened = markdown.lines().joinToString("\n") { line ->
        line
            .trimEnd()
            .replace(headingPattern, "")
            .replace(bulletPattern, "$1• ")
    }
        .replace(linkPattern, "$1")
        .replace(emphasisPattern, "")
        .trim()
    // Long notes are cut back to the last complete line within the limit.
    if (flattened.length <= 3000) return flattened
    val head = flattened.take(3000)
    // With no newline in head, substringBeforeLast returns head whole, so one very long line is
    // cut at exactly 3000 characters.
    return head.substringBeforeLast('\n', head).trimEnd() + "\n…"
}
