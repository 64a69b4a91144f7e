/*
 * Lays out a YAML editing screen from top to bottom: an optional read-only banner, the code editor
 * (or a spinner while the text is still loading), and a status bar. The caller owns all document
 * state and passes it in, and edits flow back out through onEdit. The discard-on-back dialog is
 * kept locally. The revert dialog is shown or hidden by the caller through showRevertConfirm and
 * onDismissRevert. EditorActions supplies the matching toolbar buttons, whose visibility and
 * enabled state follow the same dirty, valid and readOnly flags.
 */
package app.galrimex

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Error
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.Restore
import androidx.compose.material.icons.rounded.Save
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.unit.dp
import app.R
import ui.components.GlassCard
import ui.theme.meowColors

/**
 * content seeds the editor, while handle holds the live text. On every change the text is read
 * back through handle.currentText(), so onEdit receives what the editor currently shows rather
 * than the original content.
 */
@Composable
fun EditorScreen(
    content: String?,
    status: String?,
    dirty: Boolean,
    valid: Boolean,
    readOnly: Boolean,
    contentPadding: PaddingValues,
    onEdit: (String) -> Unit,
    onRequestSave: (String) -> Unit,
    onRequestRevert: () -> Unit,
    onDuplicate: () -> Unit,
    showRevertConfirm: Boolean,
    onDismissRevert: () -> Unit,
    onNavigateBack: () -> Unit,
    handle: EditorHandle,
    modifier: Modifier = Modifier,
) {
    // Uses remember rather than rememberSaveable, so an open discard dialog does not survive a
    // configuration change.
    var showDiscardConfirm by remember { mutableStateOf(false) }
    // Leaving with unsaved changes asks for confirmation first
    BackHandler(enabled = dirty) { showDiscardConfirm = true }
    // Only the top inset from contentPadding is applied here. The bottom is handled by the
    // keyboard padding on the editor box below.
    Column(modifier = modifier.fillMaxSize().padding(top = contentPadding.calculateTopPadding())) {
        if (readOnly) {
            ReadOnlyBanner(onDuplicate)
        }

        // weight(1f) gives the editor all the height left between the banner and the status bar.
        // imePadding then pads that box above the on-screen keyboard, so the editor's visible area
        // shrinks instead of being covered.
        Box(modifier = Modifier.weight(1f).imePadding()) {
            // Only null means the text is not loaded yet. An empty string still opens the editor
            // with an empty document.
            if (content == null) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            } else {
                // The fifth argument is !readOnly, so a read-only document is still displayed but
                // passed as not editable.
                YamlCodeEditor(
                    content,
                    handle,
                    { onEdit(handle.currentText()) },
                    Modifier.fillMaxSize(),
                    !readOnly,
                )
            }
        }
        // The status bar decides valid or invalid solely from status being null. It does not look
        // at the valid parameter.
        StatusBar(statusText = status)
    }
    // Confirming clears the flag before navigating back, so the dialog is already closed if this
    // screen stays composed.
    if (showDiscardConfirm) {
        AlertDialog(
            onDismissRequest = { showDiscardConfirm = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showDiscardConfirm = false
                        onNavigateBack()
                    },
                    modifier = Modifier.testTag("yaml_discard_confirm"),
                ) {
                    Text(stringResource(R.string.yaml_discard))
                }
            },
            dismissButton = {
                TextButton(onClick = { showDiscardConfirm = false }) {
                    Text(stringResource(R.string.cancel))
                }
            },
            title = { Text(stringResource(R.string.yaml_discard_title)) },
        )
    }
    // onDismissRevert runs before onRequestRevert, so the caller's flag is cleared even if the
    // revert itself triggers recomposition.
    if (showRevertConfirm) {
        AlertDialog(
            onDismissRequest = onDismissRevert,
            confirmButton = {
                TextButton(
                    onClick = {
                        onDismissRevert()
                        onRequestRevert()
                    },
                    modifier = Modifier.testTag("yaml_revert_confirm"),
                ) {
                    Text(stringResource(R.string.yaml_revert))
                }
            },
            dismissButton = {
                TextButton(onClick = onDismissRevert) {
                    Text(stringResource(R.string.cancel))
                }
            },
            title = { Text(stringResource(R.string.yaml_revert_title)) },
        )
    }
}

/**
 * Card with a lock icon, the read-only message and a button at the end that invokes onDuplicate.
 */
@Composable
private fun ReadOnlyBanner(onDuplicate: () -> Unit) {
    val meowColors = MaterialTheme.meowColors
    GlassCard(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp, bottom = 8.dp),
        contentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 8.dp, bottom = 4.dp),
    ) {
        Row(
            modifier = Modifier.padding(end = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Icon(
                imageVector = Icons.Rounded.Lock,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = meowColors.warning,
            )
            Text(
                text = stringResource(R.string.yaml_read_only),
                color = meowColors.textPrimary,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        TextButton(onClick = onDuplicate, modifier = Modifier.align(Alignment.End).testTag("yaml_duplicate")) {
            Text(stringResource(R.string.yaml_duplicate))
        }
    }
}

@Composable
private fun StatusBar(statusText: String?) {
    val meowColors = MaterialTheme.meowColors
    // No status message means the document is valid
    val isValid = statusText == null
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = if (isValid) Icons.Rounded.CheckCircle else Icons.Rounded.Error,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = if (isValid) meowColors.success else meowColors.error,
        )
        // For example, a null status yields the yaml_valid string in the success colour. A status
        // such as "bad indent" is formatted into yaml_invalid and shown in the error colour.
        val text = if (isValid) {
            stringResource(R.string.yaml_valid)
        } else {
            // An empty status string still counts as invalid and simply gives an empty detail.
            stringResource(R.string.yaml_invalid, statusText.orEmpty())
        }
        Text(
            text = text,
            color = if (isValid) meowColors.success else meowColors.error,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * The revert button appears when editable, or when read-only but revertable, and is enabled only
 * if canRevert. Save is hidden when read-only and enabled only when dirty && valid. For example,
 * readOnly=true with canRevert=false shows no buttons at all.
 */
@Composable
fun EditorActions(
    dirty: Boolean,
    valid: Boolean,
    canRevert: Boolean,
    readOnly: Boolean,
    onRevert: () -> Unit,
    onSave: () -> Unit,
) {
    if (!readOnly || canRevert) {
        IconButton(onClick = onRevert, enabled = canRevert, modifier = Modifier.testTag("yaml_revert")) {
            Icon(Icons.Rounded.Restore, contentDescription = stringResource(R.string.yaml_revert))
        }
    }
    if (!readOnly) {
        IconButton(onClick = onSave, enabled = dirty && valid, modifier = Modifier.testTag("yaml_save")) {
            Icon(Icons.Rounded.Save, contentDescription = stringResource(R.string.yaml_save))
        }
    }
}
