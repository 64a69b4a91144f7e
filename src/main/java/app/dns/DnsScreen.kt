/*
 * Lays out the DNS lookup screen: a single-line name field with a lookup button, and below it a
 * spinner, an error message or a list of result cards. The screen holds no state of its own. The
 * caller passes in DnsUiState, and typing and lookups go back out through onQueryChange and
 * onLookup.
 */
package app.dns

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import io.github.evrolix.meow.R
import ui.components.GlassCard
import ui.theme.meowColors

@Composable
fun DnsScreen(
    state: DnsUiState,
    contentPadding: PaddingValues,
    onQueryChange: (String) -> Unit,
    onLookup: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxSize().padding(contentPadding).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets the field take all the row's width left after the button.
            TextField(
                value = state.query,
                onValueChange = onQueryChange,
                modifier = Modifier.weight(1f).testTag("dns_query"),
                placeholder = { Text(stringResource(R.string.dns_hint)) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { onLookup() }),
            )
            // For example, a query of "  " is blank, so the button stays disabled. It is also
            // disabled while a lookup is loading.
            Button(
                onClick = onLookup,
                enabled = !state.loading && state.query.isNotBlank(),
                modifier = Modifier.padding(start = 8.dp).testTag("dns_lookup"),
            ) { Text(stringResource(R.string.dns_lookup)) }
        }
        when {
            // The branches are checked in order, so loading wins over a leftover error, and an
            // error hides any results.
            state.loading -> CircularProgressIndicator()
            // The null check above smart-casts error to String here.
            state.error != null -> Text(state.error, color = MaterialTheme.meowColors.danger)
            else -> LazyColumn(
                modifier = Modifier.testTag("dns_results"),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // With no results, for example before the first lookup, the list is simply empty.
                items(state.results) { result ->
                    GlassCard(Modifier.fillMaxWidth()) {
                        Text(result.name, style = MaterialTheme.typography.titleSmall)
                        // Each IP gets its own line in the secondary colour.
                        result.ips.forEach { Text(it, color = MaterialTheme.meowColors.textSecondary) }
                    }
                }
            }
        }
    }
}
