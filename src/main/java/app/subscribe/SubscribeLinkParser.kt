/*
 * Reads a subscription link: `meow://install-config?url=<subscription URL>&name=<name>` (both
 * values URL-encoded; the name is optional), or a bare http(s) subscription URL such as a scanned
 * QR code holds. The result is either the link to confirm or the reason it cannot be used.
 */
package app.subscribe

import android.net.Uri

object SubscribeLinkParser {

    /** What a parse gives: a [SubscribeLink] or a [ParseError]. */
    sealed interface Result

    /** A link to install: the subscription [url] and the name it proposes as [description]. */
    data class SubscribeLink(val url: String, val description: String) : Result

    enum class ParseError : Result { UNSUPPORTED_LINK, MISSING_URL, UNSUPPORTED_URL }

    fun parse(text: String): Result {
        val uri = Uri.parse(text.trim())
        val scheme = uri.scheme?.lowercase()
        if (scheme == "http" || scheme == "https") {
            return if (uri.host.isNullOrEmpty()) ParseError.UNSUPPORTED_URL else SubscribeLink(text.trim(), "")
        }
        if (scheme != "meow" || uri.host != "install-config") return ParseError.UNSUPPORTED_LINK
        val url = uri.getQueryParameter("url")?.trim()
        if (url.isNullOrEmpty()) return ParseError.MISSING_URL
        val target = Uri.parse(url)
        if (target.scheme?.lowercase() !in setOf("http", "https") || target.host.isNullOrEmpty()) {
            return ParseError.UNSUPPORTED_URL
        }
        return SubscribeLink(url, uri.getQueryParameter("name")?.trim().orEmpty())
    }
}
