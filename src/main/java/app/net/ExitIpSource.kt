/*
 * Pairs an echo-service URL with the parser for its JSON answer. The companion factories bind each
 * default URL to its matching parse function, and a caller may pass another URL.
 */
package app.net

import kotlinx.serialization.json.JsonObject

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * A public-IP echo service the exit IP is read from: the URL to request and the
 * parser for its answer.
 */
class ExitIpSource(val url: HttpUrl, val parse: (JsonObject) -> ExitIp) {
    companion object {
        fun forIpSb(url: HttpUrl = System.getProperty("meow.exitip.ipsb", "https://api.ip.sb/geoip").toHttpUrl()): ExitIpSource =
            ExitIpSource(url, ::parseIpSb)

        fun forIpinfo(url: HttpUrl = System.getProperty("meow.exitip.ipinfo", "https://ipinfo.io/json").toHttpUrl()): ExitIpSource =
            ExitIpSource(url, ::parseIpinfo)

        fun forIpwhoIs(url: HttpUrl = System.getProperty("meow.exitip.ipwhois", "https://ipwho.is/").toHttpUrl()): ExitIpSource =
            ExitIpSource(url, ::parseIpwhoIs)
    }
}
