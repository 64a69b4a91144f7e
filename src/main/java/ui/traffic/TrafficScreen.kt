/*
 * Builds the traffic tab as one lazy list: a keyed top item with two usage cards for today and
 * this month, followed by the ledger rows that ledgerItems adds from the details state. Tapping a
 * card sends its Period to onPeriodChange. ledgerItems receives that same callback, so both paths
 * go through one handler. The caller's content padding is applied only vertically.
 */
package ui.traffic

import android.graphics.drawable.Drawable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowDownward
import androidx.compose.material.icons.rounded.ArrowUpward
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.R
import app.repo.TrafficTotals
import app.util.DisplayFormats
import java.util.Locale
import meow.ui.trafficdetails.Period
import meow.ui.trafficdetails.TrafficDetailsUiState
import meow.ui.trafficdetails.ledgerItems
import traffic.TrafficGroup
import traffic.TrafficRow
import ui.components.GlassCard
import ui.components.SectionHeader
import ui.theme.MeowTypography
import ui.theme.meowColors

/** Today and monthly usage summaries at the top of the shared ledger. */
@Composable
fun TrafficScreen(
    state: TrafficUiState,
    details: TrafficDetailsUiState,
    contentPadding: PaddingValues,
    onPeriodChange: (Period) -> Unit,
    onGroupChange: (TrafficGroup) -> Unit,
    onOpen: (TrafficGroup, TrafficRow) -> Unit,
    modifier: Modifier = Modifier,
    imageLoader: suspend (String) -> Drawable? = { null },
) {
    // Start and end padding from contentPadding are not used; a fixed 16dp is applied instead. The
    // bottom gets 16dp more than the inset, so a 48dp bottom inset becomes 64dp and the last
    // ledger row stays clear of it.
    LazyColumn(
        modifier = modifier.fillMaxSize().testTag("traffic"),
        contentPadding = PaddingValues(
            start = 16.dp,
            top = contentPadding.calculateTopPadding(),
            end = 16.dp,
            bottom = contentPadding.calculateBottomPadding() + 16.dp,
        ),
    ) {
        // The section header, both cards and the ledger header share one item under the stable key
        // "usage", so they scroll as a single block above the ledger rows.
        item("usage") {
            SectionHeader(stringResource(R.string.traffic_usage_header))
            Spacer(Modifier.height(12.dp))
            // Both cards stretch to the height of the taller one.
            Row(
                modifier = Modifier.height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Each card has weight 1f, so the two cards split the row width equally after the
                // 12dp gap. Tapping this one selects Period.Today.
                UsageCard(
                    title = stringResource(R.string.traffic_today),
                    totals = state.today,
                    onClick = { onPeriodChange(Period.Today) },
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                )
                // Same layout as the first card, with month totals, and a tap selects
                // Period.ThisMonth.
                UsageCard(
                    title = stringResource(R.string.traffic_this_month),
                    totals = state.thisMonth,
                    onClick = { onPeriodChange(Period.ThisMonth) },
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                )
            }
            Spacer(Modifier.height(16.dp))
            SectionHeader(stringResource(R.string.traffic_ledger_header))
            Spacer(Modifier.height(12.dp))
        }
        // Adds the ledger rows from details. imageLoader is passed through unchanged; by default
        // it returns null for every key.
        ledgerItems(details, imageLoader, onPeriodChange, onGroupChange, onOpen)
    }
}

/**
 * Shows the card title, the combined total in large type, then the received and sent amounts on
 * separate rows. The whole card is clickable through GlassCard.
 */
@Composable
private fun UsageCard(
    title: String,
    totals: TrafficTotals,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    GlassCard(modifier = modifier, onClick = onClick) {
        // The title is uppercased with the device's default locale, so the letters follow that
        // locale's case rules.
        Text(
            title.uppercase(Locale.getDefault()),
            color = MaterialTheme.meowColors.textMuted,
            style = MaterialTheme.typography.labelSmall,
        )
        Spacer(Modifier.height(6.dp))
        // Tabular numbers give every digit the same width, so the totals in the two cards line up.
        Text(
            DisplayFormats.formatBytes(totals.total),
            maxLines = 1,
            style = MaterialTheme.typography.titleLarge.merge(MeowTypography.tabularNumbers),
        )
        Spacer(Modifier.height(4.dp))
        // The downward arrow marks received bytes (rx) and the upward arrow marks sent bytes (tx),
        // each tinted with its theme color.
        Direction(Icons.Rounded.ArrowDownward, MaterialTheme.meowColors.rx, totals.rx)
        Direction(Icons.Rounded.ArrowUpward, MaterialTheme.meowColors.tx, totals.tx)
    }
}

/**
 * The icon is drawn at 14dp with no content description, so only the byte text is announced. Long
 * text is cut to one line with an ellipsis.
 */
@Composable
private fun Direction(vector: ImageVector, tint: Color, bytes: Long) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(vector, contentDescription = null, modifier = Modifier.size(14.dp), tint = tint)
        Text(
            DisplayFormats.formatBytes(bytes),
            color = MaterialTheme.meowColors.textMuted,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodySmall.merge(MeowTypography.tabularNumbers),
        )
    }
}
