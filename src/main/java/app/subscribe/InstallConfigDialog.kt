/*
 * Shows a confirmation dialog for importing a parsed subscription link, with its URL (when
 * present), its description and a hint, and hands the user's choice back through the caller's
 * confirm and dismiss callbacks. It also maps each link parse error to the string resource that
 * describes it.
 */
package app.subscribe

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.core.R
import app.subscribe.SubscribeLinkParser.ParseError
import app.subscribe.SubscribeLinkParser.SubscribeLink
import ui.theme.getMeowColors

/**
 * Dialog to confirm importing a subscription configuration
 */
@Composable
fun InstallConfigDialog(
    link: SubscribeLink,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    title: String = stringResource(R.string.install_config_title)
) {
    // Theme colours are read once here and reused for the muted label texts below.
    val meowColors = MaterialTheme.getMeowColors()
    
    // Tapping outside, pressing back and pressing Cancel all call the same onDismiss, so the
    // caller cannot tell these apart.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
            ) {
                // With an empty URL the whole block is skipped, including its label and spacer, so
                // the description label then starts at the top.
                if (link.url.isNotEmpty()) {
                    Text(
                        text = stringResource(R.string.install_config_url_label),
                        style = MaterialTheme.typography.labelLarge,
                        color = meowColors.mutedText
                    )
                    Text(
                        text = link.url,
                        style = MaterialTheme.typography.bodyLarge
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                }

                Text(
                    text = stringResource(R.string.install_config_description_label),
                    style = MaterialTheme.typography.labelLarge,
                    color = meowColors.mutedText
                )
                // The description is capped at six lines and ends with an ellipsis when longer,
                // which keeps the dialog height bounded for long descriptions.
                Text(
                    text = link.description,
                    style = MaterialTheme.typography.bodyMedium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 6
                )
                // This larger gap sets the closing hint apart from the link details above it.
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = stringResource(R.string.install_config_hint),
                    style = MaterialTheme.typography.titleSmall,
                    color = meowColors.mutedText
                )
            }
        },
        confirmButton = {
            TextButton(onClick = onConfirm, modifier = Modifier.testTag("install_config_confirm")) {
                Text(stringResource(R.string.confirm))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, modifier = Modifier.testTag("install_config_cancel")) {
                Text(stringResource(R.string.cancel))
            }
        }
    )
}

/**
 * String resource describing the given link parse error.
 */
fun ParseError.messageRes(): Int = when (this) {
    // The when has no else branch, so any new ParseError value fails to compile until it gets a
    // string mapping here.
    ParseError.UNSUPPORTED_LINK -> R.string.subscribe_error_unsupported_link
    ParseError.MISSING_URL -> R.string.subscribe_error_missing_url
    ParseError.UNSUPPORTED_URL -> R.string.subscribe_error_unsupported_url
}
