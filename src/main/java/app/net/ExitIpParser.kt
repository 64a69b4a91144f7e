/*
 * Turns each echo service's JSON object into an ExitIp by reading fields through shared private
 * helpers. Those helpers trim strings and count a blank, JSON-null or non-primitive value as
 * absent. Each parser checks the service's refusal flag before it reads the ip, so a refusal
 * throws its own message. A missing ip then throws IOException, and the optional fields come out
 * null.
 */
package app.net

import java.io.IOException

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull

/*
 * Parsers for the three public-IP echo services ([ExitIpSource]). Each one turns its
 * service's JSON shape into an [ExitIp]. A country, ASN or organisation that is not
 * found is a `null` field; a missing or empty `ip`, or a failure the service signals,
 * is an `IOException`.
 */

/**
 * api.ip.sb (`/geoip`). Answers with:
 *
 * ```json
 * {
 *   "ip": "203.0.113.45",
 *   "country_code": "SG",
 *   "country": "Singapore",
 *   "city_name": "Singapore",
 *   "latitude": 1.35, "longitude": 103.8,
 *   "asn": 13335,
 *   "asn_organization": "CLOUDFLARE",
 *   "isp": "CLOUDFLARE"
 * }
 * ```
 *
 * `isp` is preferred over `asn_organization` as the organisation label, and
 * `organization` is the last fallback. The country code is kept only when it is a
 * two-letter ISO code.
 */
fun parseIpSb(json: JsonObject): ExitIp {
    // Because ip is read first, an answer without a usable ip throws before any optional field is
    // parsed.
    val ip = json.readIp("api.ip.sb")
    // Each org fallback is tried only when the key before it reads as absent, so an isp of only
    // spaces falls through to asn_organization.
    return ExitIp(
        ip = ip,
        countryCode = json.readString("country_code")?.normalizeCountryCode(),
        country = json.readString("country"),
        asn = json.readAsn("asn"),
        org = json.readString("isp")
            ?: json.readString("asn_organization")
            ?: json.readString("organization"),
    )
}

/**
 * ipinfo.io.
 *
 * ```json
 * {
 *   "ip": "203.0.113.45",
 *   "country": "US",
 *   "org": "AS15169 Google LLC",
 *   "anycast": true
 * }
 * ```
 *
 * The `org` field is `"AS<n> <description>"`. We split the ASN number off so the
 * ASN reads as a number, not a string with a prefix; an `org` of another shape is
 * kept as given. A `bogon` answer is an error. `country` is an ISO code only, so
 * [ExitIp.country] stays null.
 */
fun parseIpinfo(json: JsonObject): ExitIp {
    // readBoolean gives null for a missing or non-boolean field, so only an explicit true rejects
    // the answer and a missing bogon key parses normally.
    val isBogon = json.readBoolean("bogon") == true
    if (isBogon) throw IOException("ipinfo.io: bogon address")
    val org = json.readString("org")
    // matchEntire needs the whole string to fit: "AS15169 Google LLC" yields groups "15169" and
    // "Google LLC", while "Google LLC" gives no match and org is kept whole.
    val asnMatch = org?.let { asnPattern.matchEntire(it) }
    // When the pattern matched but the rest is blank, as in "AS15169", org becomes null and only
    // asn is set; a digit run too large for Int makes asn null.
    return ExitIp(
        ip = json.readIp("ipinfo.io"),
        countryCode = json.readString("country")?.normalizeCountryCode(),
        country = null,
        asn = asnMatch?.groupValues?.get(1)?.toIntOrNull(),
        org = if (asnMatch != null) asnMatch.groupValues[2].takeIf { it.isNotBlank() } else org,
    )
}

/**
 * ipwho.is.
 *
 * ```json
 * {
 *   "ip": "203.0.113.45",
 *   "success": true,
 *   "country": "Singapore",
 *   "country_code": "SG",
 *   "connection": {"asn": 13335, "org": "Example Transit", "isp": "Example ISP"}
 * }
 * ```
 *
 * `success: false` carries the provider's `message` and throws.
 *
 * [ExitIp.country] mirrors `country`. `connection.isp`, else `connection.org`, is
 * stored as given rather than re-split, so no ASN is taken from it.
 */
fun parseIpwhoIs(json: JsonObject): ExitIp {
    // Only an explicit false aborts; a missing or non-boolean success is treated like success and
    // parsing goes on.
    val success = json.readBoolean("success")
    if (success == false) {
        // message may itself be absent; fall back to a generic detail so the error is never blank.
        val message = json.readString("message") ?: "no reason given"
        throw IOException("ipwho.is refused: $message")
    }
    // A connection that is missing or not an object becomes null, which leaves both asn and org
    // null.
    val connection = json["connection"] as? JsonObject
    return ExitIp(
        ip = json.readIp("ipwho.is"),
        countryCode = json.readString("country_code")?.normalizeCountryCode(),
        country = json.readString("country"),
        asn = connection?.readAsn("asn"),
        org = connection?.readString("isp") ?: connection?.readString("org"),
    )
}

/** Normalise to ISO alpha-2 upper-case, or null if the provider returned anything else. */
private fun String.normalizeCountryCode(): String? {
    // The input is already trimmed by readString. Upper-casing first turns "sg" into "SG", while
    // "SGP" or "S1" fail the length or letter test and give null.
    val up = uppercase()
    return if (up.length == 2 && up.all { it in 'A'..'Z' }) up else null
}

/** Read the `ip` field; throw a named [IOException] when it is absent or empty. */
private fun JsonObject.readIp(source: String): String =
    readString("ip") ?: throw IOException("$source: answer has no ip")

/**
 * A JSON null, object or array reads as null. Trimming and then dropping empty text makes "  "
 * count as absent, which is why readIp throws on a whitespace-only ip.
 */
private fun JsonObject.readString(key: String): String? =
    ((this[key] as? JsonPrimitive)?.contentOrNull)?.trim()?.takeIf { it.isNotEmpty() }

private fun JsonObject.readBoolean(key: String): Boolean? =
    (this[key] as? JsonPrimitive)?.booleanOrNull

/** ASN arrives as a JSON number from some services and a string from others. */
private fun JsonObject.readAsn(key: String): Int? {
    // A nested object or array yields null. intOrNull covers the number form; otherwise the text
    // is parsed, so "13335" reads as 13335 while "AS13335" gives null.
    val primitive = this[key] as? JsonPrimitive ?: return null
    return primitive.intOrNull ?: primitive.contentOrNull?.toIntOrNull()
}

/** Matches ipinfo.io's `"AS15169 Google LLC"` shape: group(1)=number, group(2)=rest. */
private val asnPattern = Regex("""AS(\d+)\s*(.*)""")
