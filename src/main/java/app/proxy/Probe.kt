package app.proxy

import app.net.NatType
import app.net.SpeedResult

/** The six checks of the proxy detail screen. */
enum class Probe { TcpLatency, UdpLatency, TorlaVio, Nat, Download, Upload }

/** What a finished probe measured. */
sealed interface ProbeResult {
    data class Latency(val ms: Long) : ProbeResult

    data class ExitIp(val value: app.net.ExitIp) : ProbeResult

    data class NatResult(val nat: NatType) : ProbeResult

    data class Throughput(val result: SpeedResult) : ProbeResult
}
