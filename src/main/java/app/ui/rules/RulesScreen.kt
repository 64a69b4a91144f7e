/*
 * Renders a searchable list of rules together with loading and empty states. The search field
 * shows state.query and passes every edit to onQueryChange. Below it, the screen shows one of
 * three branches, and the rule list draws one RuleRow per entry of state.filteredRules. The listState is
 * shared between the LazyColumn and a one-time effect that scrolls toward the rule whose index
 * equals state.selectedId, and that row is drawn with an accent border.
 */
package app.ui.rules

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.core.R
import ui.components.GlassCard
import ui.theme.MeowTypography
import ui.theme.meowColors

/**
 * Stateless apart from the scroll position and the highlight flag, so the caller owns the query
 * and reacts to onQueryChange and onRetry.
 */
@Composable
internal fun RulesScreen(
    state: RulesUiState,
    contentPadding: PaddingValues,
    onQueryChange: (String) -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val listState = rememberLazyListState()
    // rememberSaveable keeps the flag across configuration changes, so the automatic scroll does
    // not repeat after the user has moved the list.
    val highlightHandled = rememberSaveable { mutableStateOf(false) }

    // Only the top inset is applied here; the bottom inset is added to the list's own content
    // padding so the last rows can scroll clear of it instead of being clipped.
    Column(modifier = modifier
        .fillMaxSize()
        .padding(top = contentPadding.calculateTopPadding())) {
        TextField(
            value = state.query,
            onValueChange = onQueryChange,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            placeholder = { Text(text = stringResource(R.string.rules_search_hint)) },
            singleLine = true,
        )

        Spacer(Modifier.height(8.dp))

        // Scroll to selected rule only once
        LaunchedEffect(state.filteredRules.isEmpty()) {
            // The effect is keyed on whether filteredRules is empty, so it re-runs when results
            // first arrive. The flag then stops any later run from scrolling again.
            if (!highlightHandled.value && state.selectedId >= 0 && state.filteredRules.isNotEmpty()) {
                highlightHandled.value = true
                val idx = state.filteredRules.indexOfFirst { it.index == state.selectedId }
                if (idx >= 0) {
                    // Scrolls two rows above the target so some context stays visible, e.g. idx 5
                    // scrolls to item 3, while idx 1 is clamped to item 0.
                    listState.animateScrollToItem((idx - 2).coerceAtLeast(0))
                }
            }
        }

        if (state.failed) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = stringResource(id = R.string.rules_load_error),
                        color = MaterialTheme.meowColors.danger,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    Button(onClick = onRetry) {
                        Text(text = stringResource(id = R.string.retry))
                    }
                }
            }
        } else if (state.filteredRules.isEmpty()) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(R.string.rules_empty),
                    color = MaterialTheme.meowColors.textSecondary,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
        } else {
            LazyColumn(
                state = listState,
                contentPadding = PaddingValues(
                    start = 16.dp,
                    end = 16.dp,
                    top = 0.dp,
                    bottom = 16.dp + contentPadding.calculateBottomPadding()
                ),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Each entry is keyed by its index, which must be unique within state.rules for
                // the lazy list. Entries destructure into that index and the api.Rule that is
                // drawn.
                items(
                    items = state.filteredRules,
                    key = { it.index }
                ) { (index, rule) ->
                    RuleRow(
                        rule = rule,
                        expanded = index == state.selectedId,
                    )
                }
            }
        }
    }
}

/**
 * Draws one rule as a card holding a type badge, the payload and the proxy name, all tinted by the
 * proxy's colour.
 */
@Composable
private fun RuleRow(
    rule: api.Rule,
    expanded: Boolean,
) {
    val meow = MaterialTheme.meowColors

    // The comparison is case-insensitive, so "direct" and "Direct" both use the connected colour,
    // and any other proxy name falls back to the accent colour.
    val proxyColor = when (rule.proxy.uppercase()) {
        "DIRECT" -> meow.connected
        "REJECT" -> meow.danger
        else -> meow.accent
    }

    GlassCard(
        modifier = if (expanded) {
            // The test tag is applied only to the highlighted row, so UI tests can locate the
            // selected rule.
            Modifier
                .border(
                    width = 2.dp,
                    color = meow.accent,
                    shape = MaterialTheme.shapes.medium
                )
                .testTag("rules_focused")
        } else Modifier,
        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The badge reuses the proxy colour at 14% alpha as its background, so its text stays
            // readable against the same hue.
            Text(
                modifier = Modifier
                    .background(
                        color = proxyColor.copy(alpha = 0.14f),
                        shape = RoundedCornerShape(6.dp)
                    )
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                text = rule.type,
                color = proxyColor,
                style = MaterialTheme.typography.labelSmall.merge(MeowTypography.mono),
            )
            Spacer(Modifier.height(0.dp))
            // weight(1f) gives the payload all the width that is left, so the proxy name at the
            // end is always measured and shown. Long payloads are cut to one ellipsized line, and
            // the payload stays left-aligned inside its slot.
            Text(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 8.dp)
                    .wrapContentWidth(Alignment.Start),
                text = rule.payload,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium,
            )
            Text(
                text = rule.proxy,
                color = proxyColor,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
