/*
 * Shows a subscription's URL as a QR code, so another device can scan it. The code is encoded once
 * per URL through QrDecoder.encodeQr and drawn as a bitmap scaled up from its modules.
 */
package app.subscribe

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import app.qrcode.QrDecoder
import app.qrcode.toBitmap

/**
 * The action button closes the dialog; the secondary action copies the URL to the clipboard and
 * closes it too.
 */
@Composable
fun SubscriptionQrDialog(profile: ProfileUi, onDismiss: () -> Unit) {
    val clipboard = LocalClipboardManager.current
    val bitmap = remember(profile.url) { QrDecoder.encodeQr(profile.url)?.toBitmap(8)?.asImageBitmap() }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(profile.name) },
        text = {
            if (bitmap != null) {
                Image(
                    bitmap = bitmap,
                    contentDescription = profile.url,
                    modifier = Modifier.size(240.dp).testTag("subscription_qr_image"),
                    filterQuality = FilterQuality.None,
                )
            } else {
                Text(profile.url)
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss, content = SubscriptionQrDialogLabels.qrActionLabel)
        },
        dismissButton = {
            TextButton(
                onClick = {
                    clipboard.setText(AnnotatedString(profile.url))
                    onDismiss()
                },
                modifier = Modifier.testTag("subscription_qr_copy"),
                content = SubscriptionQrDialogLabels.qrSecondaryActionLabel,
            )
        },
    )
}
