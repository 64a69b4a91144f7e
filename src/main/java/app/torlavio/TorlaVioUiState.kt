package app.torlavio

import app.net.NatType
import app.net.TorlaVio
import app.proxy.TestFailure

/** What the exit-IP half of the card shows. */
sealed interface TorlaVioUiState {
    /** The card is turned off in Settings. */
    data object Hidden : TorlaVioUiState

    data object Loading : TorlaVioUiState

    data object Error : TorlaVioUiState

    /** [ipMayBeStale]: looked up through the tunnel, but traffic no longer goes through the VPN. */
    data class Loaded(val ip: TorlaVio, val ipMayBeStale: Boolean) : TorlaVioUiState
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
