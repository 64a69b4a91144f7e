package app.torlavio

import app.net.NatType
import app.net.ExitIp
import app.proxy.TestFailure

/** What the exit-IP half of the card shows. */
sealed interface ExitIpUiState {
    /** The card is turned off in Settings. */
    data object Hidden : ExitIpUiState

    data object Loading : ExitIpUiState

    data object Error : ExitIpUiState

    /** [ipMayBeStale]: looked up through the tunnel, but traffic no longer goes through the VPN. */
    data class Loaded(val ip: ExitIp, val ipMayBeStale: Boolean) : ExitIpUiState
}

/** What the NAT-type half of the card shows. */
sealed interface NatState {
    /** Not probed yet, or a probe is running. */
    data object Idle : NatState

    /** NAT is only probed through the tunnel. */
    data object Unavailable : NatState

    data class Loaded(val value: NatType) : NatState

    data class Error(val kind: TestFailure) : NatState
}
