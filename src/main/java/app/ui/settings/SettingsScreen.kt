/*
 * The settings screen: versions, the exit-IP card and built-in DNS switches, the theme, the update
 * check and the way to per-app proxy. State comes in whole and every action goes out through a
 * callback.
 */
package app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.data.ThemeMode
import io.github.evrolix.meow.R
import ui.components.GlassCard
import ui.theme.meowColors

@Composable
fun SettingsScreen(
    state: SettingsUiState,
    contentPadding: PaddingValues,
    onShowExitIpChange: (Boolean) -> Unit,
    onBuiltinDnsChange: (Boolean) -> Unit,
    onThemeModeChange: (ThemeMode) -> Unit,
    onCheckForUpdates: () -> Unit,
    onOpenPerApp: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The scroll is applied before the paddings, so contentPadding and the 16dp inset sit inside
    // the scrolled content and move with the cards.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(contentPadding)
            .padding(16.dp)
            .testTag("settings_root"),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Both version strings are filled into format resources. The engine version uses the
        // secondary text colour so it reads as less prominent.
        GlassCard {
            Text(stringResource(R.string.settings_app_version, state.appVersion))
            Text(
                stringResource(R.string.settings_engine_version, state.engineVersion),
                color = MaterialTheme.meowColors.textSecondary,
            )
        }
        GlassCard {
            // Each Switch shows only what state holds and passes the new value to its callback. It
            // flips on screen only once the caller sends back an updated state.
            SwitchRow(stringResource(R.string.settings_show_exit_ip), state.showExitIp, onShowExitIpChange, "settings_exit_ip")
            SwitchRow(stringResource(R.string.settings_builtin_dns), state.builtinDns, onBuiltinDnsChange, "settings_builtin_dns")
        }
        GlassCard {
            Text(stringResource(R.string.settings_theme))
            // There is one segment per ThemeMode entry, in declaration order. itemShape gets the
            // index and the count so the end segments get the row's outer shape. The label
            // lowercases the name and then capitalises its first letter, so an entry named DARK
            // would show as Dark.
            SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
                ThemeMode.entries.forEachIndexed { index, mode ->
                    SegmentedButton(
                        selected = mode == state.themeMode,
                        onClick = { onThemeModeChange(mode) },
                        shape = SegmentedButtonDefaults.itemShape(index, ThemeMode.entries.size),
                        modifier = Modifier.testTag("settings_theme_${mode.name}"),
                    ) { Text(mode.name.lowercase().replaceFirstChar { it.uppercase() }) }
                }
            }
        }
        GlassCard {
            // The button is disabled while a check runs, so repeated taps cannot start another
            // check until checkingForUpdate is false again.
            Button(
                onClick = onCheckForUpdates,
                enabled = !state.checkingForUpdate,
                modifier = Modifier.testTag("settings_check_updates"),
            ) {
                // The spinner while a check runs, else the button's label.
                val content = if (state.checkingForUpdate) SettingsScreenSingletons.INSTANCE.iconComposable
                else SettingsScreenSingletons.INSTANCE.textComposable
                content(currentComposer, 0)
            }
        }
        // The whole card is the tap target that opens the per-app screen.
        GlassCard(onClick = onOpenPerApp, modifier = Modifier.testTag("settings_per_app")) {
            Text(stringResource(R.string.settings_per_app))
        }
    }
}

@Composable
private fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit, tag: String) {
    // The label's weight takes all the width the switch leaves, which pushes the switch to the
    // row's end.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onChange, modifier = Modifier.testTag(tag))
    }
}
