/*
 * Where ProxyProber sends its numbered checks: call runs one and returns the JSON answer, cancel
 * drops a request its caller gave up on. VpnStateRepository carries them to the VPN service.
 */
package app.net

interface ProxyTransport {
    fun call(id: Long, proxy: String, method: String, argument: String): String

    fun cancel(id: Long)
}
