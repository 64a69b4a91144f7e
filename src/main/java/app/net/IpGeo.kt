package app.net

import kotlinx.serialization.Serializable

/** GeoIP/ASN data for an address. Every field is optional. */
@Serializable
data class IpGeo(
    val country: String? = null,
    val asn: Long? = null,
    val org: String? = null,
)
