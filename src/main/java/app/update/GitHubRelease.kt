/*
 * Turns a GitHub release JSON object into an AppRelease and compares version strings, with both
 * paths relying on ReleaseVersion.parse. parseRelease throws IOException when the tag, a parseable
 * version or the page URL is missing. Missing notes become empty, and a release with no .apk asset
 * gets a null apkUrl. The string helper trims each field and treats blank values as absent.
 */
package app.update

import java.io.IOException
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** HTTP status codes treated as rate limiting. */
internal val retryCodes = setOf(403, 429)

/** Whether [candidate] names a version strictly newer than [installed]. Unparseable -> false. */
internal fun isNewer(candidate: String, installed: String): Boolean {
    // If either string fails to parse the answer is false, so an unreadable installed version
    // never reports an update.
    val candidateVersion = ReleaseVersion.parse(candidate) ?: return false
    val installedVersion = ReleaseVersion.parse(installed) ?: return false
    return candidateVersion > installedVersion
}

/** Builds an [AppRelease] from a GitHub release JSON object. */
@Throws(IOException::class)
internal fun parseRelease(json: JsonObject): AppRelease {
    val tag = json.string("tag_name") ?: throw IOException("GitHub: release has no tag")
    // "v1.2.3" becomes "1.2.3"; a tag without the prefix passes through unchanged.
    val version = tag.removePrefix("v")
    if (ReleaseVersion.parse(version) == null) {
        throw IOException("GitHub: unrecognised release tag $tag")
    }
    // Entries that are not objects, or that lack a name or a download URL, are silently dropped.
    val assets = (json["assets"] as? JsonArray)
        .orEmpty()
        .mapNotNull { element ->
            val asset = element as? JsonObject ?: return@mapNotNull null
            val name = asset.string("name") ?: return@mapNotNull null
            val url = asset.string("browser_download_url") ?: return@mapNotNull null
            name to url
        }
        // Only .apk assets are candidates; a universal build is preferred below.
        .filter { (name, _) -> name.endsWith(".apk", ignoreCase = true) }
    // The "universal" match is case-sensitive, unlike the .apk check. With app-arm64.apk and
    // app-universal.apk the second is chosen; if no name contains "universal", the first .apk in
    // listed order wins.
    return AppRelease(
        version = version,
        notes = json.string("body").orEmpty(),
        pageUrl = json.string("html_url") ?: throw IOException("GitHub: release has no page"),
        apkUrl = assets.firstOrNull { (name, _) -> name.contains("universal") }?.second
            ?: assets.firstOrNull()?.second,
    )
}

/** A JSON primitive field's trimmed content, or null when absent, null-valued, not a primitive, or blank. */
private fun JsonObject.string(key: String): String? =
    (this[key] as? JsonPrimitive)?.contentOrNull?.trim()?.takeIf { it.isNotEmpty() }
