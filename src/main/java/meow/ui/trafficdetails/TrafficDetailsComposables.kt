/*
 * Keeps the traffic details screen's composable content as lambdas held in fields of one object,
 * so each lambda is built once and reused. The LazyItemScope ones are list items. The others fill
 * dialog slots: icon, title, body text, and RowScope confirm and dismiss button labels. All text
 * comes from string resources, and colors come from the theme's getMeowColors.
 */
package meow.ui.trafficdetails

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import meow.R
import ui.theme.getMeowColors

/**
 * Composable lambdas shared by the traffic details screen.
 */
object TrafficDetailsComposables {
    /**
     * Full-width note item padded on the start, top and end but not the bottom, drawn in the
     * theme's disabled color.
     */
    val noteItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.traffic_details_note),
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 16.dp,
                    top = 16.dp,
                    end = 16.dp,
                ),
            color = MaterialTheme.getMeowColors().disabled,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall,
        )
    }

    /**
     * Dialog icon whose content description reuses the dialog title string.
     */
    val dialogIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Delete,
            contentDescription = stringResource(R.string.traffic_details_dialog_title),
        )
    }

    val dialogTitle: @Composable () -> Unit = {
        Text(text = stringResource(R.string.traffic_details_dialog_title))
    }

    val dialogText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.traffic_details_dialog_text))
    }

    /**
     * Confirm button label in the accent color, unlike the dismiss label, which keeps the default
     * text color.
     */
    val confirmLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.dialog_confirm),
            color = MaterialTheme.getMeowColors().accent,
        )
    }

    /**
     * Hint list item that passes the localized hint text to ShowHint.
     */
    val hintItem: @Composable LazyItemScope.() -> Unit = {
        ShowHint(stringResource(R.string.traffic_details_hint))
    }

    /**
     * The caption's string resource is formatted with 8192 as its argument, with 4dp horizontal
     * padding and a 12dp gap below.
     */
    val captionItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.traffic_details_caption, 8192),
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 4.dp,
                    end = 4.dp,
                    bottom = 12.dp,
                ),
            color = MaterialTheme.getMeowColors().disabled,
            style = MaterialTheme.typography.bodySmall,
        )
    }

    val dismissLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.dialog_dismiss))
    }
}
