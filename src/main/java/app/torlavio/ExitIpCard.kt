/*
 * Renders a card with the exit IP on the left and the NAT type on the right, plus a stale notice
 * under both when a loaded IP is marked stale. The card's two states together decide whether
 * tapping the card calls onRefresh and whether the NAT header shows a spinner or a refresh icon.
 * The private composables lay out each section with shared Header, Value and Detail rows. The
 * ExitIp extensions at the end build the flag, country and ASN strings that those rows show.
 */
package app.torlavio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.R
import app.net.ExitIp
import app.util.displayCountryName
import app.util.toFlagEmoji
import ui.components.GlassCard
import app.proxy.TestFailure
import nat.natTypeInfo
import ui.theme.MeowColors
import ui.theme.MeowTypography
import ui.theme.getMeowColors
import java.util.Locale

/**
 * Card showing the exit IP (with country and ASN) next to the NAT type.
 * Tapping the card calls [onRefresh] unless a probe is still running.
 */
@Composable
fun ExitIpCard(
    state: ExitIpUiState,
    nat: NatState,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Colors are read once here and passed to statusIconContent; the other helpers look them up
    // themselves.
    val colors = MaterialTheme.getMeowColors()
    // True when the exit IP is Loading or the NAT is Idle. Example: Loaded with Idle gives true, so
    // the card gets no click handler and the NAT header shows the spinner.
    val probing = state is ExitIpUiState.Loading || nat is NatState.Idle
    GlassCard(
        modifier = modifier.testTag("exit_ip_card"),
        onClick = if (!probing) onRefresh else null,
    ) {
        // IntrinsicSize.Min sizes the row to its taller column, so the VerticalDivider stretches
        // to that height instead of filling all available height.
        Row(Modifier.height(IntrinsicSize.Min)) {
            // Both columns take weight 1f, so the two halves always split the width evenly.
            Column(Modifier.weight(1f)) {
                // The icon slot shows the country flag when it is known, and a status icon
                // otherwise.
                Header(
                    title = stringResource(R.string.exit_ip_title),
                    icon = { statusTextContent(state) },
                )

                when (state) {
                    is ExitIpUiState.Loaded -> IpLines(state.ip)
                    // Loading shows a placeholder value and the probe hint; Empty and any other
                    // non-Loaded state fall through to the muted empty text.
                    ExitIpUiState.Loading -> {
                        Value(stringResource(R.string.exit_ip_loading))
                        Detail(stringResource(R.string.probe_hint))
                    }

                    else -> {
                        Value(stringResource(R.string.exit_ip_empty), colors.mutedText)
                    }
                }
            }

            // Separate exit IP from NAT type with a subtle rule.
            VerticalDivider(
                modifier = Modifier.padding(horizontal = 12.dp),
                color = colors.divider,
            )

            Column(
                Modifier
                    .weight(1f)
                    .testTag("exit_ip_nat")
            ) {
                // The trailing action follows probing, not the NAT state itself.
                Header(
                    title = stringResource(R.string.nat_type_title),
                    icon = { HeaderIcon(Icons.Default.Share) },
                    action = { statusIconContent(probing = probing, colors = colors) },
                )
                NatLines(nat)
            }
        }

        // The safe cast makes this null for every state except Loaded, and null == true is false,
        // so only a stale loaded IP shows the notice.
        if ((state as? ExitIpUiState.Loaded)?.ipMayBeStale == true) {
            Spacer(Modifier.height(8.dp))
            Text(
                stringResource(R.string.exit_ip_stale),
                color = colors.faintText,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

@Composable
private fun statusTextContent(state: ExitIpUiState) {
    // This is null unless the state is Loaded and the IP has a country code.
    val flag = (state as? ExitIpUiState.Loaded)?.ip?.countryLabel()
    if (flag != null) {
        // Converting dp to sp through the current density cancels the user's font scale, so the
        // flag always renders at a fixed 14dp inside the 18dp icon box.
        val density = LocalDensity.current
        Text(
            flag,
            fontSize = with(density) { 14.dp.toSp() },
            lineHeight = with(density) { 18.dp.toSp() },
        )
    } else {
        // The icon choice depends only on whether the state is Loading.
        HeaderIcon(
            if (state is ExitIpUiState.Loading) Icons.Default.Cloud else Icons.Default.Public
        )
    }
}

@Composable
private fun statusIconContent(probing: Boolean, colors: MeowColors) {
    // When true, a 14dp spinner with a 2dp stroke appears; when false, an 18dp muted refresh icon
    // with a content description appears.
    if (probing) {
        CircularProgressIndicator(Modifier.size(14.dp), strokeWidth = 2.dp)
    } else {
        Icon(
            Icons.Default.Refresh,
            stringResource(R.string.refresh),
            modifier = Modifier.size(18.dp),
            tint = colors.mutedText,
        )
    }
}

/** NAT-type lines per [NatState]. Uses the same layout as the exit-IP rows. */
@Composable
private fun NatLines(nat: NatState) {
    val colors = MaterialTheme.getMeowColors()
    when (nat) {
        is NatState.Loaded -> Value(stringResource(natTypeInfo(nat.value).labelRes))
        is NatState.Error -> when (nat.kind) {
            // TimedOut and Failed are both shown in the danger color, but only Failed adds the
            // probe hint.
            TestFailure.TimedOut -> Value(stringResource(R.string.nat_timed_out), colors.danger)
            TestFailure.UdpUnsupported -> {
                // A real answer, not a failure: shown muted rather than as an error.
                Value("—", colors.mutedText)
                Detail(stringResource(R.string.nat_udp_unsupported))
            }

            // An ordinary probe failure, not a UDP verdict.
            TestFailure.Failed -> {
                Value(stringResource(R.string.nat_failed), colors.danger)
                Detail(stringResource(R.string.probe_hint))
            }
        }

        NatState.Idle -> Value(stringResource(R.string.nat_idle), colors.mutedText)
        // Unavailable shows the same muted dash as UdpUnsupported, but without an explanation
        // line.
        NatState.Unavailable -> Value("—", colors.mutedText)
    }
}

/** A small card header: icon, label, and an optional trailing action. */
@Composable
private fun Header(
    title: String,
    icon: @Composable () -> Unit,
    action: @Composable () -> Unit = {},
) {
    // The 18dp minimum height matches the icon box, so headers line up whether or not an action is
    // present.
    Row(
        modifier = Modifier.heightIn(min = 18.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 18dp box gives flag text and vector icons the same footprint, so the title
        // starts at the same place in both columns.
        Box(Modifier.size(18.dp), contentAlignment = Alignment.Center) {
            icon()
        }
        Text(
            title.uppercase(Locale.getDefault()),
            modifier = Modifier.weight(1f),
            color = MaterialTheme.getMeowColors().mutedText,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall,
        )
        action()
    }
    // The spacer is emitted into the caller's column after the row, so every Header takes up two
    // slots there.
    Spacer(Modifier.height(6.dp))
}

@Composable
private fun HeaderIcon(icon: ImageVector) {
    Icon(
        icon,
        null,
        Modifier.size(18.dp),
        MaterialTheme.getMeowColors().accent
    )
}

/** A section's main value line. */
@Composable
private fun Value(text: String, color: Color = Color.Unspecified) {
    // Color.Unspecified lets the style's own color apply when no color is passed.
    Text(text, color = color, style = MaterialTheme.typography.titleMedium)
}

/** A muted secondary line under a value. */
@Composable
private fun Detail(text: String, maxLines: Int = Int.MAX_VALUE) {
    // By default a detail line wraps without limit; callers cap it when they need to.
    Text(
        text,
        color = MaterialTheme.getMeowColors().mutedText,
        overflow = TextOverflow.Ellipsis,
        maxLines = maxLines,
        style = MaterialTheme.typography.bodySmall,
    )
}

/** The exit IP in a monospace value style. */
@Composable
private fun IpValue(ip: String) {
    // Merging overlays the monospace font on the D style and keeps the rest of that style.
    val style = MaterialTheme.typography.titleMedium.merge(MeowTypography.mono)
    // IPv6 addresses get zero-width spaces after each colon so they can wrap;
    // anything else stays on one line and shrinks to fit.
    val isV6 = ip.contains(':')
    // Example: "2001:db8::1" gets a zero-width space after each of its three colons, so it can
    // break at any of them.
    val text = if (isV6) ip.replace(":", ":\u200b") else ip
    // A non-IPv6 address stays on one line and steps down from the style's font size to no less
    // than 10sp; IPv6 gets no auto-size and unlimited lines.
    Text(
        text,
        autoSize = if (!isV6) TextAutoSize.StepBased(minFontSize = 10.sp, maxFontSize = style.fontSize) else null,
        maxLines = if (isV6) Int.MAX_VALUE else 1,
        style = style,
    )
}

/** Identity block for a loaded exit IP. */
@Composable
private fun IpLines(ip: ExitIp) {
    // Resolve display strings at render time so the user's current locale is picked up.
    val locale = LocalConfiguration.current.locales[0]
    IpValue(ip.ip)
    // The country is capped at one line and the ASN at two; a null value skips its line.
    ip.localizedCountry(locale)?.let { Detail(it, maxLines = 1) }
    ip.asnLabel()?.let { Detail(it, maxLines = 2) }
}

/** Flag emoji for the country, when a country code is known. */
fun ExitIp.countryLabel(): String? = countryCode?.let { toFlagEmoji(it) }

/**
 * Country name translated to [locale], derived from [ExitIp.countryCode].
 *
 * When the code is missing we fall back to [ExitIp.country]; when it can't be
 * translated, to [ExitIp.country] and then the code itself.
 */
fun ExitIp.localizedCountry(locale: Locale): String? {
    // With no country code, the raw country field is returned as is, even if it is null.
    val code = countryCode
        ?: return country

    // Example: for code "DE", if displayCountryName returns null, the result is country if it is
    // set, else "DE". The result is never null here.
    return displayCountryName(code, locale) ?: country ?: code
}

/** `AS<n> org` when both are known, else whichever is present. */
fun ExitIp.asnLabel(): String? = when {
    // Example: asn 64500 with org "Example Net" gives "AS64500 Example Net".
    asn != null && org != null -> "AS$asn $org"
    // With only asn the result is "AS64500"; otherwise it is org, which is null when both fields
    // are missing.
    asn != null -> "AS$asn"
    else -> org
}
