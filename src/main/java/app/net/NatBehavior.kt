/*
 * Maps each NAT behavior to the string that names it on the wire.
 */
package app.net

/** One behavior axis, as RFC 5780 describes it. */
enum class NatBehavior(val wireName: String) {
    EndpointIndependent("endpoint-independent"),
    AddressDependent("address-dependent"),
    AddressAndPortDependent("address-and-port-dependent"),

    /** The behavior depends on the destination. */
    Dependent("dependent"),

    /** Nothing is known for this axis. */
    Unknown("unknown");

    companion object {
        /**
         * Names must match exactly, case included; null or any unlisted string becomes Unknown
         * rather than failing.
         */
        fun fromWireName(name: String?): NatBehavior =
            entries.firstOrNull { it.wireName == name } ?: Unknown
    }
}
