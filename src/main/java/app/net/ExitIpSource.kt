/*
 * Pairs an echo-service URL with the parser for its JSON answer. The companion factories bind each
 * default URL to its matching parse function, and a caller may pass another URL.
 */
package app.net

import kotlinx.serialization.json.JsonObject

import mh.d
import mh.k
import mh.u_2

/**
 * A public-IP echo service the exit IP is read from: the URL to request and the
 * parser for its answer.
 */
class ExitIpSource(val url: u_2, val parse: (JsonObject) -> ExitIp) {
    companion object {
        fun forIpSb(url: u_2 = u_2.k.d(System.getProperty("meow.exitip.ipsb", "https://api.ip.sb/geoip"))): ExitIpSource =
            ExitIpSource(url, ::parseIpSb)

        fun forIpinfo(url: u_2 = u_2.k.d(System.getProperty("meow.exitip.ipinfo", "https://ipinfo.io/json"))): ExitIpSource =
            ExitIpSource(url, ::parseIpinfo)

        fun forIpwhoIs(url: u_2 = u_2.k.d(System.getProperty("meow.exitip.ipwhois", "https://ipwho.is/"))): ExitIpSource =
            ExitIpSource(url, ::parseIpwhoIs)
    }
}
