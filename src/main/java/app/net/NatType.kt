package app.net

/** The NAT profile as RFC 5780 classifies it. */
data class NatType(
    val mapping: NatBehavior,
    val filtering: NatBehavior,
    /** Mapped (`ip:port`) the server reported, or null if it reported none. */
    val mappedAddress: String?,
    /** Which server answered. */
    val server: String?,
    val sourceHidden: Boolean,
)
