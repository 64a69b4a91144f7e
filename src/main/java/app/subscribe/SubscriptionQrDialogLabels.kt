/*
 * Holds composable label lambdas, created once as object fields, for the RowScope content slot of
 * buttons.
 */
package app.subscribe

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.core.R

internal object SubscriptionQrDialogLabels {
    // Labels for the TextButtons in the subscription QR dialog.

    val qrActionLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.subscription_qr_action))
    }

    /**
     * Each lambda resolves its string resource during composition, so the label follows the
     * current locale and configuration.
     */
    val qrSecondaryActionLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.subscription_qr_secondary_action))
    }
}
