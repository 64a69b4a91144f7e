/*
 * Draws the per-app proxy settings: a mode selector, a search field, a row with clipboard export,
 * clipboard import and a system-apps switch, and below them the app list or a spinner. The screen
 * keeps no state of its own apart from each row's icon. Everything shown comes from PerAppUiState,
 * and every change goes back out through a callback for the caller to apply and feed back as new
 * state. A row is checked when its package name is in state.config.packages. Icons are fetched one
 * row at a time through the suspend icon function.
 */
package perappui

import android.graphics.drawable.Drawable
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import app.repo.ConfigCodec
import app.repo.InstalledApp
import app.repo.ProxyMode
import io.github.evrolix.meow.R
import ui.theme.meowColors

@Composable
fun PerAppScreen(
    state: PerAppUiState,
    contentPadding: PaddingValues,
    onQueryChange: (String) -> Unit,
    onModeChange: (ProxyMode) -> Unit,
    onToggleApp: (String) -> Unit,
    onToggleSystemApps: () -> Unit,
    icon: suspend (String) -> Drawable?,
    onImport: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The clipboard is taken from the composition here, so both buttons below use the same
    // clipboard manager.
    val clipboard = LocalClipboardManager.current
    Column(
        modifier = modifier.fillMaxSize().padding(contentPadding).padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // There is one button for each ProxyMode entry, in declaration order. itemShape(index,
        // size) gives the first and last buttons their rounded outer ends. The Proxy entry shows
        // the proxy label, and any other entry shows the bypass label.
        SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
            // onModeChange fires only for a mode other than the current one, so tapping the
            // selected button sends nothing.
            ProxyMode.entries.forEachIndexed { index, mode ->
                SegmentedButton(
                    selected = mode == state.config.mode,
                    onClick = { if (mode != state.config.mode) onModeChange(mode) },
                    shape = SegmentedButtonDefaults.itemShape(index, ProxyMode.entries.size),
                    modifier = Modifier.testTag("per_app_mode_${mode.value}"),
                ) { Text(stringResource(if (mode == ProxyMode.Proxy) R.string.per_app_mode_proxy else R.string.per_app_mode_bypass)) }
            }
        }
        TextField(
            value = state.query,
            onValueChange = onQueryChange,
            modifier = Modifier.fillMaxWidth().testTag("per_app_search"),
            placeholder = { Text(stringResource(R.string.per_app_search_hint)) },
            singleLine = true,
        )
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The list goes through the clipboard as text in ConfigCodec's form.
            TextButton(
                onClick = { clipboard.setText(AnnotatedString(ConfigCodec.format(state.config.mode, state.config.packages))) },
                modifier = Modifier.testTag("per_app_export"),
            ) { Text(stringResource(R.string.per_app_export)) }
            // The clipboard's text is passed on as it is, or as an empty string when the clipboard
            // holds no text. Parsing it and handling failures is left to onImport.
            TextButton(
                onClick = { onImport(clipboard.getText()?.text.orEmpty()) },
                modifier = Modifier.testTag("per_app_import"),
            ) { Text(stringResource(R.string.per_app_import)) }
            // weight(1f) lets the label take up the free width, which pushes the switch to the
            // row's end.
            Text(stringResource(R.string.per_app_show_system), Modifier.weight(1f).padding(start = 8.dp))
            Switch(
                checked = state.showSystemApps,
                onCheckedChange = { onToggleSystemApps() },
                modifier = Modifier.testTag("per_app_show_system"),
            )
        }
        // While loading, the spinner takes the list's place.
        if (state.loading) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        } else {
            LazyColumn(Modifier.testTag("per_app_list")) {
                // Keying on packageName keeps each row's composition, and so its loaded icon, with
                // the same app when the list is filtered or reordered.
                items(state.apps, key = { it.packageName }) { app ->
                    AppRow(app, app.packageName in state.config.packages, onToggleApp, icon)
                }
            }
        }
    }
}

@Composable
private fun AppRow(app: InstalledApp, checked: Boolean, onToggleApp: (String) -> Unit, icon: suspend (String) -> Drawable?) {
    // The value starts as null and is fetched again whenever the row's package name changes. Until
    // icon returns, or if it returns null, the icon box stays empty.
    val drawable by produceState<Drawable?>(null, app.packageName) { value = icon(app.packageName) }
    Row(
        Modifier
            .fillMaxWidth()
            .clickable { onToggleApp(app.packageName) }
            .padding(vertical = 6.dp)
            .testTag("per_app_${app.packageName}"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The box has a fixed 40 dp size, so labels stay aligned whether or not an icon is shown.
        Box(Modifier.size(40.dp)) {
            drawable?.let {
                // The drawable is drawn into a 96 by 96 pixel bitmap, which is then scaled to 40
                // dp. This conversion runs on every composition of the row.
                Image(it.toBitmap(96, 96).asImageBitmap(), null, Modifier.size(40.dp))
            }
        }
        Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            Text(app.label)
            Text(app.packageName, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.meowColors.textSecondary)
        }
        // Tapping the row and tapping the checkbox both call onToggleApp with the same package.
        // The checked value comes only from the caller's config.
        Checkbox(checked = checked, onCheckedChange = { onToggleApp(app.packageName) })
    }
}
