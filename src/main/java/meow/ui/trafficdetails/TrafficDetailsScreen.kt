/*
 * Renders a traffic ledger: a period selector, an optional grouping selector, a totals summary,
 * and one row per traffic bucket showing its label, icon, bytes and requests. TrafficDetailsScreen
 * builds a LazyColumn, adds an app header or a hint based on the initial filter, then hands off to
 * ledgerItems, which reads TrafficDetailsUiState and emits keyed items. No selection is held here.
 * Choices go out through onPeriodChange, onGroupChange and onOpen, and the screen only changes
 * when the caller passes a new state. App icons load asynchronously through appIcon and fall back
 * to a coloured initial avatar. TrafficDetailsActions is a delete button guarded by a confirmation
 * dialog.
 */
package meow.ui.trafficdetails

import android.graphics.drawable.Drawable

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap

import app.util.DisplayFormats

import meow.R

import ui.theme.MeowTypography
import ui.theme.meowColors

import traffic.TrafficGroup
import traffic.TrafficReport
import traffic.TrafficRow

import java.util.Locale

/**
 * Turns a raw row name into display text for its grouping. For App, Host and Policy an empty name
 * becomes the "unknown" string, while for Interface it joins "Other". It reads string resources,
 * so it must be called from composition.
 */
@Composable
fun trafficRowName(
    group: TrafficGroup,
    name: String,
    appLabels: Map<String, String> = emptyMap(),
): String =
    when (group) {
        TrafficGroup.App ->
            when {
                // The appLabels lookup falls back to the raw name, so a package missing from the
                // map is shown unchanged rather than as unknown.
                name.isEmpty() -> stringResource(R.string.traffic_unknown)
                else -> appLabels[name] ?: name
            }

        // Host "*" gets the other-IPs string, which matches the hint TrafficDetailsScreen adds
        // when its filter's host is "*".
        TrafficGroup.Host ->
            when (name) {
                "" -> stringResource(R.string.traffic_unknown)
                "*" -> stringResource(R.string.traffic_other_ips)
                else -> name
            }

        TrafficGroup.Policy ->
            when {
                name.isEmpty() -> stringResource(R.string.traffic_unknown)
                else -> name
            }

        // Only the four known interface names are localized; any other name passes through as it
        // is.
        TrafficGroup.Interface ->
            when (name) {
                "Wi-Fi" -> stringResource(R.string.traffic_wifi)
                "Cellular" -> stringResource(R.string.traffic_cellular)
                "Ethernet" -> stringResource(R.string.traffic_ethernet)
                "Other", "" -> stringResource(R.string.traffic_other)
                else -> name
            }
    }

/**
 * Header for a screen filtered to one app. It shows the icon, the label (or the raw app name when
 * there is no label), and beneath them the raw name in a SelectionContainer so the user can select
 * it.
 */
@Composable
private fun AppHeader(
    app: String,
    label: String?,
    appIcon: suspend (String) -> Drawable?,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 4.dp, end = 4.dp, bottom = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The same label fallback feeds the avatar initial, so a missing label and a missing icon
        // still give a letter taken from the app name.
        AppIcon(app, label ?: app, appIcon, size = 48.dp)
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = label ?: app,
                style = MaterialTheme.typography.titleMedium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            SelectionContainer {
                Text(
                    text = app,
                    color = MaterialTheme.meowColors.textSecondary,
                    style = MaterialTheme.typography.bodySmall.merge(MeowTypography.numeric),
                )
            }
        }
    }
}

/**
 * Shows an app's loaded icon at the requested size. It shows an Avatar instead while the load is
 * pending, and also when appIcon returns null or rasterizing fails.
 */
@Composable
private fun AppIcon(
    app: String,
    label: String,
    appIcon: suspend (String) -> Drawable?,
    size: Dp = 32.dp,
) {
    // Load the icon off the composition; a drawable that fails to rasterize counts as missing.
    val icon by produceState<ImageBitmap?>(initialValue = null, app) {
        // produceState is keyed on app, so the load runs again whenever a reused slot is given a
        // different app.
        value =
            appIcon(app)?.let {
                // The bitmap is always rasterized at 96x96 pixels, whatever size it is drawn at
                // (32 or 48 dp). runCatching turns any exception thrown by toBitmap into null.
                runCatching { it.toBitmap(96, 96).asImageBitmap() }.getOrNull()
            }
    }
    // Copying the delegated property into a local lets the null check smart-cast it for Image.
    val image = icon
    if (image != null) {
        Image(
            bitmap = image,
            contentDescription = null,
            modifier = Modifier.size(size),
        )
    } else {
        // Because icon starts as null, the avatar is visible until the load finishes, and it stays
        // if no bitmap comes back.
        Avatar(label, size)
    }
}

/**
 * Draws a circle tinted with a palette colour at 15% alpha, holding the name's first letter or
 * digit in upper case in that colour.
 */
@Composable
private fun Avatar(
    name: String,
    size: Dp = 32.dp,
) {
    val colors = MaterialTheme.meowColors
    val palette =
        listOf(
            colors.accent,
            colors.ginger,
            colors.connected,
            colors.warning,
            colors.danger,
        )
    // The same name always gets the same colour.
    val color = palette[Math.floorMod(name.hashCode(), palette.size)]
    // Leading punctuation is skipped, so "(app)" shows "A". A name with no letter or digit,
    // including an empty one, shows "?".
    val initial =
        name
            .firstOrNull { it.isLetterOrDigit() }
            ?.toString()
            ?.uppercase(Locale.getDefault()) ?: "?"
    Box(
        modifier = Modifier.size(size).background(color.copy(alpha = 0.15f), CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = initial,
            color = color,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/**
 * A stateless single-choice segmented row. A button is highlighted only when its choice ==
 * selected, so selected must equal one of the choices, or nothing is highlighted. Clicking a
 * button just reports the choice through onSelect.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun <T> Choices(
    choices: List<T>,
    selected: T,
    label: @Composable (T) -> String,
    onSelect: (T) -> Unit,
) {
    SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
        choices.forEachIndexed { index, choice ->
            SegmentedButton(
                selected = choice == selected,
                onClick = { onSelect(choice) },
                shape = SegmentedButtonDefaults.itemShape(index, choices.size),
            ) {
                Text(
                    text = label(choice),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * Emits an icon and a formatted byte count as two loose siblings with no container of their own,
 * so it relies on the caller's Row (as in Summary) to lay them out side by side.
 */
@Composable
private fun Direction(
    icon: ImageVector,
    tint: Color,
    bytes: Long,
) {
    Icon(
        imageVector = icon,
        contentDescription = null,
        modifier = Modifier.size(14.dp),
        tint = tint,
    )
    Text(
        text = DisplayFormats.formatBytes(bytes),
        color = MaterialTheme.meowColors.textSecondary,
        style = MaterialTheme.typography.bodySmall.merge(MeowTypography.numeric),
        maxLines = 1,
    )
}

/**
 * Centred, padded secondary text, used for the empty, error, footer and other-IPs messages.
 */
@Composable
private fun Hint(text: String) {
    Box(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 32.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = MaterialTheme.meowColors.textSecondary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/** The same hint for the prebuilt list items of [TrafficDetailsComposables]. */
@Composable
internal fun ShowHint(text: String) = Hint(text)

/**
 * One card segment of the ledger: avatar or icon, label, total bytes, request count, and download
 * and upload bytes. It is clickable and shows a chevron only when onOpen is non-null. first and
 * last control corner rounding and the divider, so stacked rows read as a single card.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun LedgerRow(
    group: TrafficGroup,
    row: TrafficRow,
    label: String,
    appIcon: suspend (String) -> Drawable?,
    first: Boolean,
    last: Boolean,
    onOpen: (() -> Unit)?,
) {
    val colors = MaterialTheme.meowColors
    // Only the outer corners of the first and last row are rounded.
    val shape =
        RoundedCornerShape(
            topStart = if (first) 14.dp else 0.dp,
            topEnd = if (first) 14.dp else 0.dp,
            bottomEnd = if (last) 14.dp else 0.dp,
            bottomStart = if (last) 14.dp else 0.dp,
        )
    Column(modifier = Modifier.fillMaxWidth().background(colors.surface, shape)) {
        // The clickable modifier is applied before the padding below, so the touch target and
        // ripple cover the padded area as well.
        val rowModifier =
            Modifier
                .fillMaxWidth()
                .heightIn(min = 56.dp)
                .then(
                    if (onOpen != null) {
                        Modifier.clickable(onClick = onOpen)
                    } else {
                        Modifier
                    },
                )
        Row(
            modifier = rowModifier.padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A real icon is attempted only for App rows with a non-empty name. Other groups and
            // the unknown app fall back to an avatar built from the label.
            if (group == TrafficGroup.App && row.name.isNotEmpty()) {
                AppIcon(row.name, label, appIcon)
            } else {
                Avatar(label)
            }
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = label,
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.bodyMedium,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Spacer(Modifier.size(8.dp))
                    Text(
                        text = DisplayFormats.formatBytes(row.total),
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodyMedium.merge(MeowTypography.numeric),
                        maxLines = 1,
                    )
                }
                // FlowRow lets the request count and the download/upload pair wrap onto separate
                // lines when the width is too small for both.
                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    Text(
                        text = pluralStringResource(R.plurals.traffic_requests, clampToInt(row.requests), row.requests),
                        modifier = Modifier.padding(end = 8.dp),
                        color = colors.textSecondary,
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 1,
                    )
                    Text(
                        text =
                            "\u2193 " + DisplayFormats.formatBytes(row.download) + "  \u2191 " +
                                DisplayFormats.formatBytes(row.upload),
                        color = colors.textSecondary,
                        style = MaterialTheme.typography.bodySmall.merge(MeowTypography.numeric),
                        maxLines = 1,
                    )
                }
            }
            if (onOpen != null) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = null,
                    tint = colors.textSecondary,
                )
            }
        }
        // The 56 dp inset is the row's 12 dp padding plus the 32 dp avatar plus 12 dp spacing, so
        // the divider starts under the text column. The last row has no divider.
        if (!last) {
            HorizontalDivider(
                modifier = Modifier.padding(start = 56.dp),
                color = colors.divider,
            )
        }
    }
}

/**
 * Totals line for the whole report. A null report, as while loading or after an error, shows zero
 * bytes and zero requests.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun Summary(report: TrafficReport?) {
    FlowRow(
        modifier = Modifier.fillMaxWidth().padding(start = 4.dp, top = 12.dp, end = 4.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        itemVerticalAlignment = Alignment.CenterVertically,
    ) {
        val colors = MaterialTheme.meowColors
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = DisplayFormats.formatBytes(report?.total ?: 0L),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium.merge(MeowTypography.numeric),
                maxLines = 1,
            )
            Spacer(Modifier.size(12.dp))
            Direction(Icons.Filled.ArrowDownward, colors.download, report?.download ?: 0L)
            Spacer(Modifier.size(8.dp))
            Direction(Icons.Filled.ArrowUpward, colors.upload, report?.upload ?: 0L)
        }
        val requests = report?.requests ?: 0L
        Text(
            text = pluralStringResource(R.plurals.traffic_requests, clampToInt(requests), requests),
            color = colors.textSecondary,
            style = MaterialTheme.typography.bodySmall,
            maxLines = 1,
        )
    }
}

/**
 * rememberSaveable keeps the dialog open across configuration changes such as rotation. onClear
 * runs only from the confirm button; dismissing the dialog or pressing cancel just closes it.
 */
@Composable
fun TrafficDetailsActions(onClear: () -> Unit) {
    val showConfirm = rememberSaveable { mutableStateOf(false) }
    IconButton(
        onClick = { showConfirm.value = true },
        modifier = Modifier.testTag("traffic_details_clear"),
    ) {
        Icon(
            imageVector = Icons.Outlined.Delete,
            contentDescription = stringResource(R.string.traffic_clear),
        )
    }
    if (showConfirm.value) {
        AlertDialog(
            onDismissRequest = { showConfirm.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showConfirm.value = false
                        onClear()
                    },
                ) {
                    Text(text = stringResource(R.string.traffic_clear_confirm))
                }
            },
            dismissButton = {
                TextButton(onClick = { showConfirm.value = false }) {
                    Text(text = stringResource(android.R.string.cancel))
                }
            },
            title = { Text(stringResource(R.string.traffic_clear_title)) },
            text = { Text(stringResource(R.string.traffic_clear_message)) },
        )
    }
}

/**
 * Top-level ledger list. initialFilter and initialGroup only decide whether an app header or the
 * other-IPs hint comes first; the rows themselves come from state.
 */
@Composable
fun TrafficDetailsScreen(
    state: TrafficDetailsUiState,
    appIcon: suspend (String) -> Drawable?,
    contentPadding: PaddingValues,
    onPeriodChange: (Period) -> Unit,
    onGroupChange: (TrafficGroup) -> Unit,
    onOpen: (TrafficGroup, TrafficRow) -> Unit,
    modifier: Modifier = Modifier,
    initialFilter: TrafficFilter = TrafficFilter(),
    initialGroup: TrafficGroup? = null,
) {
    LazyColumn(
        modifier = modifier.fillMaxSize().testTag("traffic_details"),
        contentPadding =
            PaddingValues(
                start = 16.dp,
                top = contentPadding.calculateTopPadding() + 8.dp,
                end = 16.dp,
                bottom = contentPadding.calculateBottomPadding() + 16.dp,
            ),
    ) {
        val app = initialFilter.app
        // The app header appears only when the screen opens grouped by App with a non-empty app in
        // the filter.
        if (initialGroup == TrafficGroup.App && !app.isNullOrEmpty()) {
            item(key = "ledger_app") {
                AppHeader(app, state.appLabels[app], appIcon)
            }
        }
        if (initialFilter.host == "*") {
            item(key = "ledger_other_ips") {
                Hint(stringResource(R.string.traffic_other_ips_hint))
            }
        }

        ledgerItems(
            state = state,
            appIcon = appIcon,
            onPeriodChange = onPeriodChange,
            onGroupChange = onGroupChange,
            onOpen = onOpen,
        )
    }
}

/**
 * The exhaustive when makes adding a Period entry a compile error until it has a label.
 */
private fun periodLabelRes(period: Period): Int =
    when (period) {
        Period.Today -> R.string.traffic_today
        Period.ThisMonth -> R.string.traffic_this_month
        Period.LastMonth -> R.string.traffic_last_month
    }

private fun groupLabelRes(group: TrafficGroup): Int =
    when (group) {
        TrafficGroup.Host -> R.string.traffic_group_host
        TrafficGroup.App -> R.string.traffic_group_app
        TrafficGroup.Policy -> R.string.traffic_group_policy
        TrafficGroup.Interface -> R.string.traffic_group_interface
    }

/**
 * Caps counts for plural selection. For example, 3,000,000,000 becomes 2,147,483,647, and smaller
 * values pass through unchanged.
 */
private fun clampToInt(value: Long): Int = value.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()

/**
 * Ledger content as a LazyListScope extension, so any LazyColumn can embed it below its own items.
 * Every item has a stable "ledger_" key, which keeps scroll position and item state when the state
 * changes.
 */
fun LazyListScope.ledgerItems(
    state: TrafficDetailsUiState,
    appIcon: suspend (String) -> Drawable?,
    onPeriodChange: (Period) -> Unit,
    onGroupChange: (TrafficGroup) -> Unit,
    onOpen: (TrafficGroup, TrafficRow) -> Unit,
) {
    val report = state.report
    // With no report the list is empty, but it is used only inside the report != null branch.
    val rows = report?.rows.orEmpty()
    item(key = "ledger_period") {
        Choices(
            choices = Period.entries,
            selected = state.period,
            label = { stringResource(periodLabelRes(it)) },
            onSelect = onPeriodChange,
        )
    }
    // The group selector appears only when there is more than one grouping to choose from.
    if (state.groups.size > 1) {
        item(key = "ledger_group") {
            Spacer(Modifier.height(8.dp))
            Choices(
                choices = state.groups,
                selected = state.group,
                label = { stringResource(groupLabelRes(it)) },
                onSelect = onGroupChange,
            )
        }
    }
    item(key = "ledger_summary") { Summary(report) }
    // The error hint appears only when there is no report, so a present report is shown even when
    // an error is set. A null report with no error (loading) shows just the zero summary and the
    // footer.
    if (report == null && state.error != null) {
        item(key = "ledger_error") {
            Hint(stringResource(R.string.traffic_error, state.error))
        }
    } else if (report != null) {
        if (rows.isEmpty()) {
            item(key = "ledger_empty") { Hint(stringResource(R.string.traffic_empty)) }
        } else {
            // Keys are built from row names, so names must be unique within a report, because
            // LazyColumn rejects duplicate keys.
            itemsIndexed(
                items = rows,
                key = { _, row -> "ledger_row:" + row.name },
            ) { index, row ->
                val label = trafficRowName(state.group, row.name, state.appLabels)
                // Rows only open a drill-down when there is another grouping to switch to.
                val open: (() -> Unit)? =
                    if (state.groups.size > 1 && row.name.isNotEmpty()) {
                        { onOpen(state.group, row) }
                    } else {
                        // An empty name never opens a drill-down, so the unknown bucket is never
                        // clickable.
                        null
                    }
                // A report with a single row has index 0 equal to lastIndex, so that row gets all
                // four corners rounded and no divider.
                LedgerRow(
                    group = state.group,
                    row = row,
                    label = label,
                    appIcon = appIcon,
                    first = index == 0,
                    last = index == rows.lastIndex,
                    onOpen = open,
                )
            }
        }
    }
    // The footer is always the last item, whether the report is loading, failed, empty or full.
    item(key = "ledger_footer") { Hint(stringResource(R.string.traffic_footer)) }
}
