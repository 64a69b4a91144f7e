package app.connection.detail

import app.net.IpGeo

/**
 * Outcome of resolving a connection's destination.
 */
sealed interface ResolveResult {
    /** The destination was resolved by the proxy. */
    data object ResolvedByProxy : ResolveResult

    /**
     * A known destination [ip], whether it was taken from the DNS cache, and optional [geo] data.
     */
    data class Known(
        val ip: String,
        val fromDnsCache: Boolean = false,
        val geo: IpGeo? = null,
    ) : ResolveResult

}
