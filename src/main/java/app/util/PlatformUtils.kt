/*
 * Small Context helpers for the clipboard, URL intents and content URIs, plus a Compose hook for
 * reading the clipboard. The URI read and write helpers move to the IO dispatcher and turn every
 * failure into null or false, so callers need no try blocks. The clipboard reader is a lambda that
 * is called on demand rather than observed.
 */
package app.util

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.getSystemService
import app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Puts [text] on the system clipboard labelled [label]. */
fun Context.copyToClipboard(label: String, text: String) {
    val cm = getSystemService<ClipboardManager>()
    if (cm != null) {
        cm.setPrimaryClip(ClipData.newPlainText(label, text))
        // From Android 13 the system shows its own copy confirmation, so the toast only appears on
        // older releases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            Toast.makeText(this, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show()
        }
    }
}

/** Opens [url] in a VIEW intent optionally pinned to [pkg]; `true` when an
 * app handled it, `false` on `ActivityNotFoundException`. */
fun Context.openUrl(url: String, pkg: String? = null): Boolean =
    try {
        // A null pkg leaves the intent unpinned, so any app that handles the URL may open it.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(pkg))
        true
    } catch (e: ActivityNotFoundException) {
        false
    }

/** Reads the text content of [uri] off the main thread, or `null` on any
 * failure. */
suspend fun Context.readText(uri: Uri): String? =
    withContext(Dispatchers.IO) {
        try {
            // A null stream from the resolver yields null without reaching the catch; use closes
            // the reader even if reading throws.
            contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readText() }
        } catch (e: Throwable) {
            null
        }
    }

/**
 * Returns a clipboard reader remembered per context: a function that yields
 * the primary clip's text, or `null` when there is none or it is blank.
 */
@Composable
fun rememberClipboardText(): () -> String? {
    val context = LocalContext.current
    // Keyed on the context, so the same lambda survives recompositions until the context changes;
    // each call reads the clipboard afresh.
    return remember(context) { { readClipboardText(context) } }
}

private fun readClipboardText(context: Context): String? {
    val clipboard = context.getSystemService<ClipboardManager>() ?: return null
    val clip = clipboard.primaryClip ?: return null
    if (clip.itemCount <= 0) return null
    // Only the first item is considered; coerceToText also renders non-text items such as URIs as
    // text.
    val item = clip.getItemAt(0) ?: return null
    val text = item.coerceToText(context)?.toString() ?: return null
    return text.takeUnless { it.isBlank() }
}

/** Writes [text] to [uri]; `true` on success, `false` on any failure
 * (mirrors [readText]'s `suspend` + IO-off-main contract). */
suspend fun Context.writeText(uri: Uri, text: String): Boolean =
    withContext(Dispatchers.IO) {
        try {
            // No stream means nothing was written.
            contentResolver.openOutputStream(uri)?.bufferedWriter()?.use { it.write(text) } != null
        } catch (e: Throwable) {
            false
        }
    }

/** The URI helpers in the form `PlatformUtils.readText(context, uri)`. */
object PlatformUtils {
    suspend fun readText(context: Context, uri: Uri): String? = context.readText(uri)

    suspend fun writeText(context: Context, uri: Uri, text: String): Boolean = context.writeText(uri, text)
}
