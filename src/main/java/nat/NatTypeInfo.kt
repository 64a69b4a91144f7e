/*
 * Names a NAT profile for the exit-IP card from its RFC 5780 mapping and filtering behaviours.
 */
package nat

import androidx.annotation.StringRes
import app.net.NatBehavior
import app.net.NatType
import io.github.evrolix.meow.R

/** The label shown for one NAT profile. */
data class NatTypeInfo(@StringRes val labelRes: Int)

/**
 * Classic cone names: endpoint-independent mapping with endpoint-independent, address-dependent
 * or address-and-port-dependent filtering is full, restricted or port-restricted cone; any
 * dependent mapping is symmetric.
 */
fun natTypeInfo(nat: NatType): NatTypeInfo = NatTypeInfo(
    when (nat.mapping) {
        NatBehavior.EndpointIndependent -> when (nat.filtering) {
            NatBehavior.EndpointIndependent -> R.string.nat_type_full_cone
            NatBehavior.AddressDependent -> R.string.nat_type_restricted_cone
            NatBehavior.AddressAndPortDependent, NatBehavior.Dependent -> R.string.nat_type_port_restricted_cone
            NatBehavior.Unknown -> R.string.nat_type_unknown
        }
        NatBehavior.AddressDependent, NatBehavior.AddressAndPortDependent, NatBehavior.Dependent ->
            R.string.nat_type_symmetric
        NatBehavior.Unknown -> R.string.nat_type_unknown
    }
)
