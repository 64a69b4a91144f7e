/*
 * Renders connection statistics from a StatisticsUiState, choosing between showing nothing, an
 * offline message, or a scrollable column of cards. The main path shows a card with the session
 * start time and uptime, a card of traffic by network type, and an optional card of per-policy
 * traffic. Each traffic line is a TrafficRow that keeps its own saved expanded flag and, when
 * open, shows upload and download through DirectionRow. Uptime is worked out from state.now minus
 * the session start and formatted with ICU measure units. It only changes when the caller supplies
 * a new state.now.
 */
package app.statistics

import android.icu.text.MeasureFormat
import android.icu.util.Measure
import android.icu.util.MeasureUnit
import androidx.annotation.StringRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.R
import ui.components.GlassCard
import ui.components.SectionHeader
import ui.theme.MeowTypography
import ui.theme.getMeowColors
import app.util.DisplayFormats
import app.vpn.client.ByteTotals
import java.util.Locale

@Composable
fun StatisticsScreen(
    state: StatisticsUiState,
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier,
) {
    // Until the state is loaded nothing is emitted at all, so the offline message is not shown
    // while the session is still unknown.
    if (!state.loaded) return

    // Copying the property into a local lets the null check below smart-cast it to non-null for
    // the rest of the function.
    val session = state.session
    if (session == null) {
        // The test tag lets UI tests tell the offline branch apart from the statistics column.
        Box(
            modifier = modifier
                .fillMaxSize()
                .padding(contentPadding)
                .padding(horizontal = 32.dp)
                .testTag("statistics_offline"),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(R.string.t2),
                color = getMeowColors(MaterialTheme).textSecondary,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
        // Returning here keeps the statistics column from composing when there is no session.
        return
    }

    val colors = getMeowColors(MaterialTheme)
    // The padding is applied after verticalScroll, so it sits inside the scrolled content and
    // scrolls with it. Only the top and bottom of contentPadding are used, each with a fixed extra
    // added.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(
                top = contentPadding.calculateTopPadding() + 8.dp,
                bottom = contentPadding.calculateBottomPadding() + 16.dp,
            )
            .padding(horizontal = 16.dp),
    ) {
        // Connected since — card with uptime
        GlassCard(
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
        ) {
            val divColor = colors.divider
            InfoRow(
                R.string.R2,
                DisplayFormats.formatTime(session.startedAt),
            )
            HorizontalDivider(color = divColor)
            // For example, now 5,025,000 and startedAt 0 give 5,025,000 ms, which uptime turns
            // into 1 h, 23 min, 45 s.
            InfoRow(
                R.string.U2,
                uptime(state.now - session.startedAt),
                modifier = Modifier.testTag("statistics_uptime"),
            )
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Traffic breakdown header
        SectionHeader(stringResource(R.string.O2))

        // Traffic breakdown card
        GlassCard(
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
        ) {
            val divColor = colors.divider
            TrafficRow(stringResource(R.string.V2), session.wifiEthernet)
            HorizontalDivider(color = divColor)
            TrafficRow(stringResource(R.string.N2), session.cellular)
            // A third row appears only when the other bucket has a positive total; zero hides it
            // along with its divider.
            if (session.other.total() > 0L) {
                HorizontalDivider(color = divColor)
                TrafficRow(stringResource(R.string.P2), session.other)
            }
        }

        // Per-policy breakdown
        val policies = state.policies
        // A null or empty list drops the whole section, including its spacer and header, not just
        // the card.
        if (!policies.isNullOrEmpty()) {
            Spacer(modifier = Modifier.height(16.dp))

            SectionHeader(stringResource(R.string.Q2))

            GlassCard(
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
                modifier = Modifier.testTag("statistics_policies"),
            ) {
                val divColor = colors.divider
                // key(policy.name) ties each row's composition, and so its saved expanded flag, to
                // the policy name rather than its position. If the list is reordered, each open
                // row stays with its policy.
                policies.forEachIndexed { index, policy ->
                    key(policy.name) {
                        // Dividers go only between rows, never before the first one.
                        if (index > 0) {
                            HorizontalDivider(color = divColor)
                        }
                        TrafficRow(policy.name, policy.totals)
                    }
                }
            }
        }
    }
}

/**
 * The label takes all width left over by the end-aligned value. The value uses the numeric text
 * style.
 */
@Composable
private fun InfoRow(
    @StringRes labelRes: Int,
    value: String,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.fillMaxWidth().padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(labelRes),
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyLarge,
        )
        Text(
            text = value,
            color = getMeowColors(MaterialTheme).textSecondary,
            textAlign = TextAlign.End,
            style = MaterialTheme.typography.bodyLarge.merge(MeowTypography.numeric),
        )
    }
}

// Expandable row: the header shows the total, the expanded part shows upload and download.
@Composable
private fun TrafficRow(
    label: String,
    totals: ByteTotals,
) {
    val colors = getMeowColors(MaterialTheme)
    // rememberSaveable keeps the open or closed state across configuration changes and recreation,
    // separately for each TrafficRow call site. Every row starts collapsed.
    var expanded by rememberSaveable { mutableStateOf(false) }

    // The chevron animates between 0 and 180 degrees, so it points up while the row is expanded.
    val chevronRotation by animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        label = "chevron",
    )

    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .clickable { expanded = !expanded }
                .padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = label,
                modifier = Modifier.weight(1f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyLarge,
            )
            // The formatted byte total is passed as an argument to a string resource, so that
            // resource decides how the total reads.
            Text(
                text = stringResource(R.string.T2, DisplayFormats.formatBytes(totals.total())),
                color = colors.textSecondary,
                style = MaterialTheme.typography.bodySmall.merge(MeowTypography.numeric),
            )
            Icon(
                imageVector = Icons.Default.ExpandMore,
                contentDescription = null,
                modifier = Modifier.rotate(chevronRotation),
                tint = colors.textSecondary,
            )
        }

        // Upload and download are composed only while expanded, and they animate in and out under
        // the header.
        AnimatedVisibility(visible = expanded) {
            Column(
                modifier = Modifier
                    .padding(start = 16.dp, end = 32.dp, top = 0.dp, bottom = 8.dp),
            ) {
                DirectionRow(R.string.z4, totals.upload)
                DirectionRow(R.string.r4, totals.download)
            }
        }
    }
}

/**
 * Shows one direction's byte count, with a label that takes the remaining width.
 */
@Composable
private fun DirectionRow(@StringRes labelRes: Int, bytes: Long) {
    val colors = getMeowColors(MaterialTheme)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(labelRes),
            modifier = Modifier.weight(1f),
            color = colors.textSecondary,
            style = MaterialTheme.typography.bodySmall,
        )
        Text(
            text = DisplayFormats.formatBytes(bytes),
            color = colors.textSecondary,
            style = MaterialTheme.typography.bodySmall.merge(MeowTypography.numeric),
        )
    }
}

// Builds a locale-aware "1 h 23 min 45 s" string, cached per whole second and locale.
@Composable
private fun uptime(millis: Long): String {
    val configuration = LocalConfiguration.current
    // The first configured locale is used, falling back to the JVM default. The result is part of
    // the remember key below, so a language change rebuilds the string.
    val locale = configuration.locales[0] ?: Locale.getDefault()
    // Integer division truncates, so 1,999 ms counts as 1 s. A negative difference is clamped to
    // zero and formats as seconds only. Keying remember on whole seconds reuses the string for
    // every recomposition within the same second.
    val totalSeconds = (millis / 1000L).coerceAtLeast(0L)
    return remember(totalSeconds, locale) {
        // For 5,025 s: 5025 / 3600 = 1 hour, 1425 / 60 = 23 minutes, and 5025 % 60 = 45 seconds.
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        val measures = buildList {
            if (hours > 0) add(Measure(hours, MeasureUnit.HOUR))
            // Minutes are kept whenever hours are present, even at zero, so 3,605 s gives hours, 0
            // minutes and seconds. A value of 45 s gives seconds alone.
            if (hours > 0 || minutes > 0) add(Measure(minutes, MeasureUnit.MINUTE))
            add(Measure(seconds, MeasureUnit.SECOND))
        }.toTypedArray()
        // With WIDE width, ICU writes out the unit names and joins the measures with the locale's
        // own list pattern, so spacing and separators vary by locale.
        MeasureFormat.getInstance(locale, MeasureFormat.FormatWidth.WIDE)
            .formatMeasures(*measures)
    }
}
