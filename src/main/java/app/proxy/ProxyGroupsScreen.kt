/*
 * The proxy groups screen: one card per group with its selected node and a latency test button;
 * an expanded card lists the members with their delays, lets a selector group switch node, and
 * opens a member's detail.
 */
package app.proxy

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
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.github.evrolix.meow.R
import ui.components.GlassCard
import ui.theme.meowColors

/**
 * Holds no state of its own: groups, test progress and the expanded group all come from state, and
 * every tap goes out through one of the four callbacks.
 */
@Composable
fun ProxyGroupsScreen(
    state: ProxyGroupsUiState,
    contentPadding: PaddingValues,
    onToggleExpanded: (String) -> Unit,
    onSelectNode: (group: String, node: String) -> Unit,
    onTestGroup: (String) -> Unit,
    onOpenDetail: (name: String, testUrl: String?) -> Unit,
    modifier: Modifier = Modifier,
) {
    if (state.groups.isEmpty()) {
        // Shown while disconnected or before the engine has answered.
        Box(modifier.fillMaxSize().padding(contentPadding), contentAlignment = Alignment.Center) {
            ProxyGroupsComposables.groupsScreenLambda()
        }
        return
    }
    // Only the top and bottom of the incoming padding are used; the sides are a fixed 16 dp, and
    // the bottom gets 16 dp more so the last card does not end flush with the inset.
    LazyColumn(
        modifier = modifier.fillMaxSize().testTag("proxy_groups"),
        contentPadding = PaddingValues(
            start = 16.dp,
            top = contentPadding.calculateTopPadding(),
            end = 16.dp,
            bottom = contentPadding.calculateBottomPadding() + 16.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Keys are group names, which Compose requires to be unique in the list; the key keeps
        // each card's composition with its group when the order changes.
        items(state.groups, key = { it.name }) { group ->
            GroupCard(group, group.name == state.expandedGroup, onToggleExpanded, onSelectNode, onTestGroup, onOpenDetail)
        }
    }
}

/**
 * expanded is true only for the group named by state.expandedGroup, so at most one card lists its
 * members.
 */
@Composable
private fun GroupCard(
    group: ProxyGroupItem,
    expanded: Boolean,
    onToggleExpanded: (String) -> Unit,
    onSelectNode: (group: String, node: String) -> Unit,
    onTestGroup: (String) -> Unit,
    onOpenDetail: (name: String, testUrl: String?) -> Unit,
) {
    // Tapping the card asks to toggle it; the view model collapses the group when the same name
    // comes in again.
    GlassCard(
        modifier = Modifier.testTag("proxy_group_${group.name}"),
        onClick = { onToggleExpanded(group.name) },
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(group.name, style = MaterialTheme.typography.titleMedium)
                Text(
                    "${group.type} · ${group.now}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.meowColors.textSecondary,
                )
            }
            // Disabled while testProgress is set, matching the view model, which also ignores a
            // test request for a group already under test.
            TextButton(
                onClick = { onTestGroup(group.name) },
                enabled = group.testProgress == null,
                modifier = Modifier.testTag("proxy_group_test_${group.name}"),
                content = ProxyGroupsComposables.groupsButtonLambda,
            )
        }
        // The bar is present only while testProgress is non-null and shows that fraction.
        group.testProgress?.let {
            LinearProgressIndicator(progress = { it }, modifier = Modifier.fillMaxWidth().testTag("proxy_group_progress_${group.name}"))
        }
        if (expanded) {
            // Only a selector group takes a manual choice; the others pick their node themselves.
            val selectable = group.type == "Selector"
            // Each member opens the detail with the group's testUrl, which may be null; the row
            // tag is proxy_node_<group>_<node>, and its radio button adds _select.
            group.members.forEach { node ->
                NodeRow(
                    node = node,
                    onSelect = if (selectable) ({ onSelectNode(group.name, node.name) }) else null,
                    onOpenDetail = { onOpenDetail(node.name, group.testUrl) },
                    tag = "proxy_node_${group.name}_${node.name}",
                )
            }
        }
    }
}

/**
 * The row opens the detail while the radio button takes its own clicks for selecting; a null
 * onSelect disables the button, so nodes outside a selector group cannot be picked.
 */
@Composable
private fun NodeRow(node: ProxyNodeUi, onSelect: (() -> Unit)?, onOpenDetail: () -> Unit, tag: String) {
    // clickable comes before padding, so the touch area includes the 4 dp vertical padding.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onOpenDetail).padding(vertical = 4.dp).testTag(tag),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(
            selected = node.selected,
            onClick = onSelect,
            enabled = onSelect != null,
            modifier = Modifier.testTag("${tag}_select"),
        )
        Column(Modifier.weight(1f)) {
            Text(node.name)
            Text(node.type, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.meowColors.textSecondary)
        }
        DelayText(node.delay)
    }
}

/**
 * Untested shows a dash, Testing a small spinner, Measured the milliseconds in the connected
 * colour and TimedOut the timeout label in the danger colour; a new DelayState needs a branch
 * here.
 */
@Composable
private fun DelayText(delay: DelayState) {
    when (delay) {
        DelayState.Untested -> Text("—", color = MaterialTheme.meowColors.mutedText)
        DelayState.Testing -> CircularProgressIndicator(Modifier.size(14.dp), strokeWidth = 2.dp)
        is DelayState.Measured -> Text(stringResource(R.string.delay_ms, delay.ms), color = MaterialTheme.meowColors.connected)
        DelayState.TimedOut -> Text(stringResource(R.string.delay_timeout), color = MaterialTheme.meowColors.danger)
    }
}
