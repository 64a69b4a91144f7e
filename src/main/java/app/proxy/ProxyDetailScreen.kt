/*
 * The proxy detail screen: the proxy's name, type and UDP support, and one row per probe with its
 * state and a button that runs it.
 */
package app.proxy

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.torlavio.asnLabel
import app.torlavio.countryLabel
import app.util.DisplayFormats
import io.github.evrolix.meow.R
import nat.natTypeInfo
import ui.components.GlassCard
import ui.theme.meowColors

/**
 * Only draws the given state and reports taps through onTest; running a probe and updating its
 * TestState happen wherever the state is owned.
 */
@Composable
fun ProxyDetailScreen(
    state: ProxyDetailUiState,
    contentPadding: PaddingValues,
    onTest: (Probe) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Both paddings sit inside the scroll, so the insets and the 16 dp margin scroll with the
    // content instead of shrinking the viewport.
    Column(
        modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(contentPadding).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        GlassCard(Modifier.testTag("proxy_detail_info")) {
            Text(state.name, style = MaterialTheme.typography.titleMedium)
            // A null type or null UDP flag leaves its line out; a known flag fills the string with
            // ✓ for true and ✗ for false.
            state.type?.let { Text(it, color = MaterialTheme.meowColors.textSecondary) }
            state.udp?.let { Text(stringResource(R.string.proxy_detail_udp, if (it) "✓" else "✗"), color = MaterialTheme.meowColors.textSecondary) }
            if (!state.connected) Text(stringResource(R.string.proxy_detail_disconnected), color = MaterialTheme.meowColors.mutedText)
        }
        GlassCard {
            // One row per Probe entry in declaration order, TcpLatency first and Upload last, each
            // with the TestState that state.probeState gives for it.
            Probe.entries.forEach { probe -> ProbeRow(probe, state.probeState(probe), state.connected, onTest) }
        }
    }
}

@Composable
private fun ProbeRow(probe: Probe, test: TestState, connected: Boolean, onTest: (Probe) -> Unit) {
    // Tags derive from the enum name, e.g. probe_Nat, probe_Nat_result and probe_Nat_run, so
    // renaming an entry changes the tags.
    Row(Modifier.testTag("probe_${probe.name}"), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(stringResource(probe.labelRes()))
            // Done and Failed share the _result tag; a failure reads as its reason label, then ":
            // " and the detail only when the detail is not null.
            when (test) {
                TestState.Idle -> Text("—", color = MaterialTheme.meowColors.mutedText)
                TestState.Running -> CircularProgressIndicator(Modifier.size(14.dp), strokeWidth = 2.dp)
                is TestState.Done -> Text(resultText(test.result), Modifier.testTag("probe_${probe.name}_result"))
                is TestState.Failed -> Text(
                    listOfNotNull(stringResource(test.reason.labelRes()), test.detail).joinToString(": "),
                    Modifier.testTag("probe_${probe.name}_result"),
                    color = MaterialTheme.meowColors.danger,
                )
            }
        }
        // A Done or Failed probe can be run again; only Running or a disconnected state blocks the
        // button.
        TextButton(
            onClick = { onTest(probe) },
            enabled = connected && test != TestState.Running,
            modifier = Modifier.testTag("probe_${probe.name}_run"),
            content = ProxyDetailComposables.detailButtonLambda,
        )
    }
}

/**
 * Example: 5,000,000 bytes in 2,000 ms gives 5,000,000 × 1000 / 2000 = 2,500,000 bytes per second,
 * and 0 ms divides by 1. Exit IP joins ip, country and ASN labels with spaces, dropping null and
 * empty parts.
 */
@Composable
private fun resultText(result: ProbeResult): String = when (result) {
    is ProbeResult.Latency -> stringResource(R.string.delay_ms, result.ms.toInt())
    is ProbeResult.ExitIp -> listOfNotNull(
        result.value.ip, result.value.countryLabel(), result.value.asnLabel(),
    ).filter { it.isNotEmpty() }.joinToString(" ")
    is ProbeResult.NatResult -> stringResource(natTypeInfo(result.nat).labelRes)
    // Bytes moved over the elapsed time, as a rate.
    is ProbeResult.Throughput -> DisplayFormats.formatSpeed(result.result.bytes * 1000 / result.result.ms.coerceAtLeast(1))
}

/**
 * The when must cover every Probe, so a new entry does not compile until it gets a label; TorlaVio
 * shows the exit-IP label.
 */
private fun Probe.labelRes(): Int = when (this) {
    Probe.TcpLatency -> R.string.probe_tcp_latency
    Probe.UdpLatency -> R.string.probe_udp_latency
    Probe.TorlaVio -> R.string.probe_exit_ip
    Probe.Nat -> R.string.probe_nat
    Probe.Download -> R.string.probe_download
    Probe.Upload -> R.string.probe_upload
}

/**
 * As with probes, a new TestFailure value needs its own branch here.
 */
private fun TestFailure.labelRes(): Int = when (this) {
    TestFailure.TimedOut -> R.string.probe_timed_out
    TestFailure.UdpUnsupported -> R.string.probe_udp_unsupported
    TestFailure.Failed -> R.string.probe_failed
}
